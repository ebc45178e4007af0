package com.drabenix.util;

/**
 * A growable, unsynchronized byte buffer whose content starts at index 0 of its array.
 * Every append returns the buffer itself.
 */
public class UnsyncByteBuffer implements ByteArrayReference {

	private static final int DEFAULT_CAPACITY = 64;

	private byte[] m_array;
	private int m_length;

	/**
	 * Builds an empty buffer.
	 */
	public UnsyncByteBuffer() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Builds an empty buffer with room for capacity bytes.
	 *
	 * @param capacity	the initial capacity
	 */
	public UnsyncByteBuffer(int capacity) {
		m_array = new byte[Math.max(capacity, 1)];
	}

	/**
	 * Makes room for extra more bytes.
	 */
	private void ensure(int extra) {
		int needed = m_length + extra;
		if (needed > m_array.length) {
			byte[] bigger = new byte[Math.max(needed, m_array.length * 2)];
			System.arraycopy(m_array, 0, bigger, 0, m_length);
			m_array = bigger;
		}
	}

	/**
	 * Appends one byte.
	 *
	 * @param b	the byte
	 * @return	this buffer
	 */
	public UnsyncByteBuffer append(byte b) {
		ensure(1);
		m_array[m_length++] = b;
		return this;
	}

	/**
	 * Appends a whole array.
	 *
	 * @param a	the array
	 * @return	this buffer
	 */
	public UnsyncByteBuffer append(byte[] a) {
		return append(a, 0, a.length);
	}

	/**
	 * Appends <code>length</code> bytes of an array from <code>offset</code>.
	 *
	 * @param a			the array
	 * @param offset	index of the first byte
	 * @param length	number of bytes
	 * @return			this buffer
	 */
	public UnsyncByteBuffer append(byte[] a, int offset, int length) {
		if (length > 0) {
			ensure(length);
			System.arraycopy(a, offset, m_array, m_length, length);
			m_length += length;
		}
		return this;
	}

	/**
	 * Appends the bytes of a reference.
	 *
	 * @param r	the reference
	 * @return	this buffer
	 */
	public UnsyncByteBuffer append(ByteArrayReference r) {
		return append(r.getArray(), r.getOffset(), r.getLength());
	}

	/**
	 * Appends <code>count</code> bytes of a reference from <code>from</code>.
	 *
	 * @param r		the reference
	 * @param from	index of the first byte, relative to the reference's window
	 * @param count	number of bytes
	 * @return		this buffer
	 */
	public UnsyncByteBuffer append(ByteArrayReference r, int from, int count) {
		return append(r.getArray(), r.getOffset() + from, count);
	}

	/**
	 * Empties the buffer, keeping its array.
	 */
	public void clear() {
		m_length = 0;
	}

	/**
	 * Returns an independent copy of the content, for either value of deep.
	 *
	 * @param deep	ignored: the buffer is reused, so the bytes are always copied
	 * @return		the copy
	 */
	public ByteArrayReference copy(boolean deep) {
		byte[] bytes = new byte[m_length];
		System.arraycopy(m_array, 0, bytes, 0, m_length);
		return new ByteArraySequence(bytes);
	}

	/**
	 * @see com.drabenix.util.ByteArrayReference#getArray()
	 */
	public byte[] getArray() {
		return m_array;
	}

	/**
	 * Always 0.
	 *
	 * @see com.drabenix.util.ByteArrayReference#getOffset()
	 */
	public int getOffset() {
		return 0;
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
		return m_array[index];
	}
}
