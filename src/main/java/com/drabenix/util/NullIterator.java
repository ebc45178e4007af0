package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator with no elements.
 *
 * @param <T>	the type of the elements
 */
public final class NullIterator<T> implements Iterator<T> {

	private static final NullIterator<Object> INSTANCE = new NullIterator<Object>();

	private NullIterator() {
	}

	/**
	 * Returns the shared instance.
	 *
	 * @param <T>	the type of the elements
	 * @return		the empty iterator
	 */
	@SuppressWarnings("unchecked")
	public static <T> NullIterator<T> getInstance() {
		return (NullIterator<T>) INSTANCE;
	}

	/**
	 * Always false.
	 *
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return false;
	}

	/**
	 * Always throws NoSuchElementException.
	 *
	 * @see java.util.Iterator#next()
	 */
	public T next() {
		throw new NoSuchElementException();
	}
}
