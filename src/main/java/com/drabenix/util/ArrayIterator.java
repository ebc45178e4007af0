package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the first slots of an array. remove() is not supported.
 *
 * @param <T>	the type of the elements
 */
public class ArrayIterator<T> implements Iterator<T> {

	private final T[] m_array;
	private final int m_count;
	private int m_index;

	/**
	 * Builds an iterator over a whole array.
	 *
	 * @param a	the array
	 */
	public ArrayIterator(T[] a) {
		this(a, a.length);
	}

	/**
	 * Builds an iterator over the first count slots of an array.
	 *
	 * @param a		the array
	 * @param count	the number of slots visited
	 */
	public ArrayIterator(T[] a, int count) {
		assert a != null : "ArrayIterator(): a is null.";
		assert count >= 0 && count <= a.length : "ArrayIterator(): count " + count + " is out of range.";
		m_array = a;
		m_count = count;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return m_index < m_count;
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public T next() {
		if (m_index >= m_count) {
			throw new NoSuchElementException();
		}
		return m_array[m_index++];
	}
}
