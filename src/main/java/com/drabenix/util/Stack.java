package com.drabenix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An unsynchronized stack. Depths count from the top: depth 0 is the element that
 * peek() returns.
 *
 * @param <T>	the type of the elements
 */
public class Stack<T> {

	private final ArrayList<T> m_elements;

	/**
	 * Builds an empty stack.
	 */
	public Stack() {
		m_elements = new ArrayList<T>();
	}

	/**
	 * Builds an empty stack with room for initialCapacity elements.
	 *
	 * @param initialCapacity	the initial capacity
	 */
	public Stack(int initialCapacity) {
		m_elements = new ArrayList<T>(initialCapacity);
	}

	/**
	 * Puts an element on top.
	 *
	 * @param element	the element
	 */
	public void push(T element) {
		m_elements.add(element);
	}

	/**
	 * Removes the top element.
	 *
	 * @return	the element removed
	 */
	public T pop() {
		assert !m_elements.isEmpty() : "Stack::pop(): the stack is empty.";
		return m_elements.remove(m_elements.size() - 1);
	}

	/**
	 * Returns the top element.
	 *
	 * @return	the top element, or null when the stack is empty
	 */
	public T peek() {
		return peek(0);
	}

	/**
	 * Returns the element at a depth from the top.
	 *
	 * @param depth	0 for the top, size - 1 for the bottom
	 * @return		the element, or null when depth is out of range
	 */
	public T peek(int depth) {
		int index = m_elements.size() - 1 - depth;
		return (depth < 0 || index < 0) ? null : m_elements.get(index);
	}

	/**
	 * Removes the element at a depth from the top.
	 *
	 * @param depth	0 for the top, size - 1 for the bottom
	 */
	public void delete(int depth) {
		m_elements.remove(m_elements.size() - 1 - depth);
	}

	/**
	 * Removes the first element, searching from the top, that equals o.
	 *
	 * @param o	the element to remove
	 * @return	whether one was removed
	 */
	public boolean remove(Object o) {
		for (int i = m_elements.size() - 1; i >= 0; i--) {
			T element = m_elements.get(i);
			if (o == null ? element == null : o.equals(element)) {
				m_elements.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every element.
	 */
	public void clear() {
		m_elements.clear();
	}

	/**
	 * Returns the number of elements.
	 *
	 * @return	the size
	 */
	public int getSize() {
		return m_elements.size();
	}

	/**
	 * Returns the number of elements; the same as getSize().
	 *
	 * @return	the size
	 */
	public int size() {
		return m_elements.size();
	}

	/**
	 * True when the stack holds no element.
	 *
	 * @return	whether it is empty
	 */
	public boolean isEmpty() {
		return m_elements.isEmpty();
	}

	/**
	 * Returns an iterator from the top to the bottom. It does not support remove().
	 *
	 * @return	the iterator
	 */
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int m_index = m_elements.size() - 1;

			public boolean hasNext() {
				return m_index >= 0;
			}

			public T next() {
				if (m_index < 0) {
					throw new NoSuchElementException();
				}
				return m_elements.get(m_index--);
			}
		};
	}
}
