package com.drabenix.util;

/**
 * An immutable CharArrayReference. The constructors copy the chars they are given, so
 * the value never changes; copy(false) therefore returns the object itself.
 */
public final class CharString implements CharArrayReference {

	private final char[] m_array;
	private final int m_offset;
	private final int m_length;
	/** Cached hash code; 0 until computed. */
	private int m_hash;

	/**
	 * Builds a reference holding the chars of a String.
	 *
	 * @param s	the text
	 */
	public CharString(String s) {
		assert s != null : "CharString(): s is null.";
		m_array = s.toCharArray();
		m_offset = 0;
		m_length = m_array.length;
	}

	/**
	 * Builds a reference holding <code>length</code> chars of a String from <code>offset</code>.
	 *
	 * @param s			the text
	 * @param offset	index of the first char taken
	 * @param length	number of chars taken
	 */
	public CharString(String s, int offset, int length) {
		assert s != null : "CharString(): s is null.";
		m_array = new char[length];
		s.getChars(offset, offset + length, m_array, 0);
		m_offset = 0;
		m_length = length;
	}

	/**
	 * Builds a reference holding a copy of <code>length</code> chars of an array from
	 * <code>offset</code>.
	 *
	 * @param a			the array, which may be reused by the caller afterwards
	 * @param offset	index of the first char taken
	 * @param length	number of chars taken
	 */
	public CharString(char[] a, int offset, int length) {
		assert a != null || length == 0 : "CharString(): a is null.";
		m_array = new char[length];
		if (length > 0) {
			System.arraycopy(a, offset, m_array, 0, length);
		}
		m_offset = 0;
		m_length = length;
	}

	/**
	 * Shares an array that nobody changes.
	 */
	private CharString(char[] a, int offset, int length, boolean shared) {
		m_array = a;
		m_offset = offset;
		m_length = length;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getArray()
	 */
	public char[] getArray() {
		return m_array;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getOffset()
	 */
	public int getOffset() {
		return m_offset;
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
		return m_array[m_offset + index];
	}

	/**
	 * @see java.lang.CharSequence#subSequence(int, int)
	 */
	public CharArrayReference subSequence(int start, int end) {
		return getSubSequence(start, end);
	}

	/**
	 * Returns a CharString sharing this one's array, which never changes.
	 *
	 * @see com.drabenix.util.CharArrayReference#getSubSequence(int, int)
	 */
	public CharArrayReference getSubSequence(int start, int end) {
		assert start >= 0 && start <= end && end <= m_length : "CharString::getSubSequence(): [" + start + ", " + end + ") is outside the window.";
		if (start == 0 && end == m_length) {
			return this;
		}
		return new CharString(m_array, m_offset + start, end - start, true);
	}

	/**
	 * Returns this object when deep is false, because it cannot change, and when it is empty.
	 *
	 * @see com.drabenix.util.CharArrayReference#copy(boolean)
	 */
	public CharArrayReference copy(boolean deep) {
		return (deep && m_length > 0) ? new CharString(m_array, m_offset, m_length) : this;
	}

	/**
	 * Does nothing.
	 *
	 * @see com.drabenix.util.CharArrayReference#release()
	 */
	public void release() {
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char)
	 */
	public int indexOf(char c) {
		return Strings.indexOf(m_array, m_offset, m_length, c, 0);
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char, int)
	 */
	public int indexOf(char c, int from) {
		return Strings.indexOf(m_array, m_offset, m_length, c, from);
	}

	/**
	 * Compares by char, like String.compareTo.
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(CharArrayReference other) {
		return Strings.compare(m_array, m_offset, m_length, other);
	}

	/**
	 * True for any CharSequence with the same chars.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		return other == this || Strings.contentEquals(m_array, m_offset, m_length, other);
	}

	/**
	 * The String formula over the window.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int h = m_hash;
		if (h == 0 && m_length > 0) {
			h = Strings.hash(m_array, m_offset, m_length);
			m_hash = h;
		}
		return h;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new String(m_array, m_offset, m_length);
	}
}
