package com.drabenix.util;

/**
 * A growable, unsynchronized char buffer whose content starts at index 0 of its array.
 * Every append returns the buffer itself so that calls can be chained; a null argument
 * appends nothing.
 */
public class UnsyncStringBuffer implements CharArrayReference {

	private static final int DEFAULT_CAPACITY = 16;

	private char[] m_array;
	private int m_length;

	/**
	 * Builds an empty buffer.
	 */
	public UnsyncStringBuffer() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Builds an empty buffer with room for capacity chars.
	 *
	 * @param capacity	the initial capacity
	 */
	public UnsyncStringBuffer(int capacity) {
		m_array = new char[Math.max(capacity, 1)];
	}

	/**
	 * Builds a buffer holding the chars of a String.
	 *
	 * @param initial	the initial content
	 */
	public UnsyncStringBuffer(String initial) {
		this(initial == null ? DEFAULT_CAPACITY : initial.length() + DEFAULT_CAPACITY);
		append(initial);
	}

	/**
	 * Makes room for extra more chars.
	 */
	private void ensure(int extra) {
		int needed = m_length + extra;
		if (needed > m_array.length) {
			char[] bigger = new char[Math.max(needed, m_array.length * 2)];
			System.arraycopy(m_array, 0, bigger, 0, m_length);
			m_array = bigger;
		}
	}

	/**
	 * Appends one char.
	 *
	 * @param c	the char
	 * @return	this buffer
	 */
	public UnsyncStringBuffer append(char c) {
		ensure(1);
		m_array[m_length++] = c;
		return this;
	}

	/**
	 * Appends the decimal digits of an int.
	 *
	 * @param i	the value
	 * @return	this buffer
	 */
	public UnsyncStringBuffer append(int i) {
		return append(Integer.toString(i));
	}

	/**
	 * Appends a String.
	 *
	 * @param s	the text, or null for nothing
	 * @return	this buffer
	 */
	public UnsyncStringBuffer append(String s) {
		if (s != null) {
			append(s, 0, s.length());
		}
		return this;
	}

	/**
	 * Appends <code>length</code> chars of a String from <code>offset</code>.
	 *
	 * @param s			the text, or null for nothing
	 * @param offset	index of the first char
	 * @param length	number of chars
	 * @return			this buffer
	 */
	public UnsyncStringBuffer append(String s, int offset, int length) {
		if (s != null && length > 0) {
			ensure(length);
			s.getChars(offset, offset + length, m_array, m_length);
			m_length += length;
		}
		return this;
	}

	/**
	 * Appends <code>length</code> chars of an array from <code>offset</code>.
	 *
	 * @param a			the array, or null for nothing
	 * @param offset	index of the first char
	 * @param length	number of chars
	 * @return			this buffer
	 */
	public UnsyncStringBuffer append(char[] a, int offset, int length) {
		if (a != null && length > 0) {
			ensure(length);
			System.arraycopy(a, offset, m_array, m_length, length);
			m_length += length;
		}
		return this;
	}

	/**
	 * Appends the chars of a reference.
	 *
	 * @param r	the reference, or null for nothing
	 * @return	this buffer
	 */
	public UnsyncStringBuffer append(CharArrayReference r) {
		if (r != null) {
			append(r.getArray(), r.getOffset(), r.getLength());
		}
		return this;
	}

	/**
	 * Appends <code>length</code> chars of a reference from <code>offset</code>.
	 *
	 * @param r			the reference, or null for nothing
	 * @param offset	index of the first char, relative to the reference's window
	 * @param length	number of chars
	 * @return			this buffer
	 */
	public UnsyncStringBuffer append(CharArrayReference r, int offset, int length) {
		if (r != null) {
			append(r.getArray(), r.getOffset() + offset, length);
		}
		return this;
	}

	/**
	 * Empties the buffer, keeping its array.
	 */
	public void clear() {
		m_length = 0;
	}

	/**
	 * Removes the last char, if any.
	 */
	public void deleteLastChar() {
		if (m_length > 0) {
			--m_length;
		}
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getArray()
	 */
	public char[] getArray() {
		return m_array;
	}

	/**
	 * Always 0.
	 *
	 * @see com.drabenix.util.CharArrayReference#getOffset()
	 */
	public int getOffset() {
		return 0;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getLength()
	 */
	public int getLength() {
		return m_length;
	}

	/**
	 * @see java.lang.CharSequence#length()
	 */
	public int length() {
		return m_length;
	}

	/**
	 * @see java.lang.CharSequence#charAt(int)
	 */
	public char charAt(int index) {
		return m_array[index];
	}

	/**
	 * @see java.lang.CharSequence#subSequence(int, int)
	 */
	public CharArrayReference subSequence(int start, int end) {
		return getSubSequence(start, end);
	}

	/**
	 * Returns a view on the live array, valid until the buffer is cleared or overwritten.
	 *
	 * @see com.drabenix.util.CharArrayReference#getSubSequence(int, int)
	 */
	public CharArrayReference getSubSequence(int start, int end) {
		return new CharArraySequence(m_array, start, end - start);
	}

	/**
	 * Copies the chars for either value of deep, because the buffer is reused.
	 *
	 * @see com.drabenix.util.CharArrayReference#copy(boolean)
	 */
	public CharArrayReference copy(boolean deep) {
		return new CharString(m_array, 0, m_length);
	}

	/**
	 * Empties the buffer, which stays usable.
	 *
	 * @see com.drabenix.util.CharArrayReference#release()
	 */
	public void release() {
		m_length = 0;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char)
	 */
	public int indexOf(char c) {
		return Strings.indexOf(m_array, 0, m_length, c, 0);
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char, int)
	 */
	public int indexOf(char c, int from) {
		return Strings.indexOf(m_array, 0, m_length, c, from);
	}

	/**
	 * Compares by char, like String.compareTo.
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(CharArrayReference other) {
		return Strings.compare(m_array, 0, m_length, other);
	}

	/**
	 * True for any CharSequence with the same chars.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		return other == this || Strings.contentEquals(m_array, 0, m_length, other);
	}

	/**
	 * The String formula over the content, computed each time since the buffer changes.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return Strings.hash(m_array, 0, m_length);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new String(m_array, 0, m_length);
	}
}
