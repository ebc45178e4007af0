package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a single element.
 *
 * @param <T>	the type of the element
 */
public class SingletonIterator<T> implements Iterator<T> {

	private final T m_element;
	private boolean m_done;

	/**
	 * Builds an iterator returning element once.
	 *
	 * @param element	the element
	 */
	public SingletonIterator(T element) {
		m_element = element;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return !m_done;
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public T next() {
		if (m_done) {
			throw new NoSuchElementException();
		}
		m_done = true;
		return m_element;
	}
}
