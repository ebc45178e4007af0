package com.drabenix.util;

/**
 * An unsynchronized stack of int values. Depths count from the top: depth 0 is the value
 * that peek() returns.
 */
public class IntStack {

	private int[] m_values = new int[16];
	private int m_size;

	/**
	 * Builds an empty stack.
	 */
	public IntStack() {
	}

	/**
	 * Puts a value on top.
	 *
	 * @param value	the value
	 */
	public void push(int value) {
		if (m_size == m_values.length) {
			int[] bigger = new int[m_size * 2];
			System.arraycopy(m_values, 0, bigger, 0, m_size);
			m_values = bigger;
		}
		m_values[m_size++] = value;
	}

	/**
	 * Removes the top value.
	 *
	 * @return	the value removed
	 */
	public int pop() {
		assert m_size > 0 : "IntStack::pop(): the stack is empty.";
		return m_values[--m_size];
	}

	/**
	 * Removes n values from the top.
	 *
	 * @param n	the number of values to drop
	 */
	public void pop(int n) {
		assert n >= 0 && n <= m_size : "IntStack::pop(): cannot drop " + n + " of " + m_size + " values.";
		m_size -= n;
	}

	/**
	 * Returns the top value.
	 *
	 * @return	the top value
	 */
	public int peek() {
		assert m_size > 0 : "IntStack::peek(): the stack is empty.";
		return m_values[m_size - 1];
	}

	/**
	 * Returns the value at a depth from the top.
	 *
	 * @param depth	0 for the top
	 * @return		the value
	 */
	public int peek(int depth) {
		assert depth >= 0 && depth < m_size : "IntStack::peek(): depth " + depth + " is out of range.";
		return m_values[m_size - 1 - depth];
	}

	/**
	 * Removes every value.
	 */
	public void clear() {
		m_size = 0;
	}

	/**
	 * Returns the number of values.
	 *
	 * @return	the size
	 */
	public int getSize() {
		return m_size;
	}
}
