package com.drabenix.util;

/**
 * A movable ByteArrayReference over a caller's array. It shares the array and never
 * copies it.
 */
public class ByteArraySequence implements ByteArrayReference {

	private byte[] m_array;
	private int m_offset;
	private int m_length;

	/**
	 * Builds a sequence over a whole array.
	 *
	 * @param a	the array, shared
	 */
	public ByteArraySequence(byte[] a) {
		m_array = a;
		m_length = (a == null) ? 0 : a.length;
	}

	/**
	 * Builds a sequence over <code>a[offset, offset + length)</code>.
	 *
	 * @param a			the array, shared
	 * @param offset	index of the first byte
	 * @param length	number of bytes
	 */
	public ByteArraySequence(byte[] a, int offset, int length) {
		assert a != null || length == 0 : "ByteArraySequence(): a is null.";
		m_array = a;
		m_offset = offset;
		m_length = length;
	}

	/**
	 * Swaps the array, keeping offset and length; a reposition normally follows.
	 *
	 * @param a	the new array, shared
	 */
	public void retarget(byte[] a) {
		m_array = a;
	}

	/**
	 * Moves the window.
	 *
	 * @param offset	absolute index in the array of the first byte
	 * @param length	number of bytes
	 */
	public void reposition(int offset, int length) {
		m_offset = offset;
		m_length = length;
	}

	/**
	 * @see com.drabenix.util.ByteArrayReference#getArray()
	 */
	public byte[] getArray() {
		return m_array;
	}

	/**
	 * @see com.drabenix.util.ByteArrayReference#getOffset()
	 */
	public int getOffset() {
		return m_offset;
	}

	/**
	 * @see com.drabenix.util.ByteArrayReference#getLength()
	 */
	public int getLength() {
		return m_length;
	}

	/**
	 * @see com.drabenix.util.ByteArrayReference#byteAt(int)
	 */
	public byte byteAt(int index) {
		return m_array[m_offset + index];
	}
}
