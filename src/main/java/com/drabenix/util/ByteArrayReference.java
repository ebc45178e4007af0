package com.drabenix.util;

/**
 * A window <code>array[offset, offset + length)</code> over a byte array.
 */
public interface ByteArrayReference {

	/**
	 * Returns the array that holds the window.
	 *
	 * @return	the array
	 */
	byte[] getArray();

	/**
	 * Returns the index in getArray() of the first byte of the window.
	 *
	 * @return	the offset
	 */
	int getOffset();

	/**
	 * Returns the number of bytes in the window.
	 *
	 * @return	the length
	 */
	int getLength();

	/**
	 * Returns the byte at a window index.
	 *
	 * @param index	the index, relative to the window
	 * @return		<code>getArray()[getOffset() + index]</code>
	 */
	byte byteAt(int index);
}
