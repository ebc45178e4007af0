package com.drabenix.util;

/**
 * A window <code>array[offset, offset + length)</code> over a char array.
 * <p>
 * Every implementation compares by content: <code>equals</code> is true for any
 * CharSequence holding the same chars (a String included), <code>hashCode</code> is the
 * String formula over the window, and <code>compareTo</code> orders by char like
 * String.compareTo. Keys of one kind can therefore be looked up with another kind.
 * Indexes taken by the methods are relative to the window.
 */
public interface CharArrayReference extends CharSequence, Comparable<CharArrayReference> {

	/**
	 * The shared, immutable, empty reference. It marks "no prefix / default namespace",
	 * as opposed to null ("no entry"). Copying it returns itself and releasing it does nothing.
	 */
	static final CharArrayReference NULL_REFERENCE = new CharString("");

	/**
	 * Returns the array that holds the window.
	 *
	 * @return	the array, whose chars from getOffset() on, getLength() of them, are the value
	 */
	char[] getArray();

	/**
	 * Returns the index in getArray() of the first char of the window.
	 *
	 * @return	the offset of the window
	 */
	int getOffset();

	/**
	 * Returns the number of chars in the window; the same as length().
	 *
	 * @return	the length of the window
	 */
	int getLength();

	/**
	 * Returns a reference to the chars <code>[start, end)</code> of this window.
	 *
	 * @param start	first index, relative to the window
	 * @param end	index after the last, relative to the window
	 * @return		a reference to those chars
	 */
	CharArrayReference getSubSequence(int start, int end);

	/**
	 * Returns a reference with the same chars that stays valid after this one is reused,
	 * cleared or released.
	 *
	 * @param deep	true to always get a private array; false allows sharing storage that
	 * 				cannot change under the copy
	 * @return		the copy
	 */
	CharArrayReference copy(boolean deep);

	/**
	 * Tells that the holder is done with this reference. It is harmless on NULL_REFERENCE
	 * and on constants.
	 */
	void release();

	/**
	 * Returns the window index of the first occurrence of c, or -1.
	 *
	 * @param c	the char to look for
	 * @return	its index, or -1 when absent
	 */
	int indexOf(char c);

	/**
	 * Returns the window index of the first occurrence of c at or after from, or -1.
	 *
	 * @param c		the char to look for
	 * @param from	the window index where the search starts
	 * @return		its index, or -1 when absent
	 */
	int indexOf(char c, int from);
}
