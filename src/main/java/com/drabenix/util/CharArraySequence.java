package com.drabenix.util;

/**
 * A movable CharArrayReference over a caller's array. It shares the array and never copies
 * it, so its value changes when the array or the window does; copies are therefore always
 * taken by value.
 */
public class CharArraySequence implements CharArrayReference {

	private char[] m_array;
	private int m_offset;
	private int m_length;

	/**
	 * Builds an empty sequence with no array.
	 */
	public CharArraySequence() {
	}

	/**
	 * Builds a sequence over a whole array.
	 *
	 * @param a	the array, shared
	 */
	public CharArraySequence(char[] a) {
		m_array = a;
		m_length = (a == null) ? 0 : a.length;
	}

	/**
	 * Builds a sequence over <code>a[offset, offset + length)</code>.
	 *
	 * @param a			the array, shared; may be null when length is 0
	 * @param offset	index of the first char
	 * @param length	number of chars
	 */
	public CharArraySequence(char[] a, int offset, int length) {
		assert a != null || length == 0 : "CharArraySequence(): a is null.";
		m_array = a;
		m_offset = offset;
		m_length = length;
	}

	/**
	 * Moves the window.
	 *
	 * @param offset	absolute index in the array of the first char
	 * @param length	number of chars
	 */
	public void reposition(int offset, int length) {
		m_offset = offset;
		m_length = length;
	}

	/**
	 * Swaps the array, keeping offset and length; a reposition normally follows.
	 *
	 * @param a	the new array, shared
	 */
	public void retarget(char[] a) {
		m_array = a;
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
	 * Returns a new sequence sharing the array.
	 *
	 * @see com.drabenix.util.CharArrayReference#getSubSequence(int, int)
	 */
	public CharArrayReference getSubSequence(int start, int end) {
		return new CharArraySequence(m_array, m_offset + start, end - start);
	}

	/**
	 * Copies the chars into a private array for either value of deep, because the shared
	 * array may change.
	 *
	 * @see com.drabenix.util.CharArrayReference#copy(boolean)
	 */
	public CharArrayReference copy(boolean deep) {
		char[] chars = new char[m_length];
		if (m_length > 0) {
			System.arraycopy(m_array, m_offset, chars, 0, m_length);
		}
		return new CharArraySequence(chars, 0, m_length);
	}

	/**
	 * Does nothing: the array belongs to the caller.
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
	 * The String formula over the window, computed each time since the window can move.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return Strings.hash(m_array, m_offset, m_length);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return (m_length == 0) ? "" : new String(m_array, m_offset, m_length);
	}
}
