package com.drabenix.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A read-only Set view over an array. It iterates in array order and does not remove
 * duplicates.
 *
 * @param <T>	the type of the elements
 */
public class ArraySet<T> extends AbstractSet<T> {

	private final T[] m_array;

	/**
	 * Builds a view over an array.
	 *
	 * @param a	the array, shared
	 */
	public ArraySet(T[] a) {
		assert a != null : "ArraySet(): a is null.";
		m_array = a;
	}

	/**
	 * @see java.util.AbstractCollection#iterator()
	 */
	public Iterator<T> iterator() {
		return new ArrayIterator<T>(m_array);
	}

	/**
	 * @see java.util.AbstractCollection#size()
	 */
	public int size() {
		return m_array.length;
	}
}
