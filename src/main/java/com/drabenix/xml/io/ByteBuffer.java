/*
 * A reusable window (array, offset, length) onto a byte array: attach points it at a region and
 * advance consumes bytes from the front. byteAt and getSubSequence index relative to the current
 * offset, while copy and copyBytes return new arrays holding only the window.
 */
package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.ByteArraySequence;

import java.io.UnsupportedEncodingException;

/**
 * A byte buffer that wraps a byte array and an offset doublet.
 *
 */
class ByteBuffer implements ByteArrayReference {
	
	// the object packaged
	private byte[] m_buffer;
	/**
	 * Start of the window and bytes left in it; advance moves both.
	 */
	private int m_offset;
	private int m_length;
	
	public ByteBuffer() {
	}
	
	/* (non-Javadoc)
	 * @see com.drabenix.util.sequence.ValueReference#getElementClass()
	 */
	public Class<?> getElementClass() {
		return byte.class;
	}

	public final byte[] getArray() {
		return m_buffer;
	}
	
	public final int getOffset() {
		return m_offset;
	}
	
	public final int getLength() {
		return m_length;
	}
	
	public final byte byteAt(int index) {
		return m_buffer[m_offset + index];
	}
	
	/* (non-Javadoc)
	 * @see com.drabenix.util.sequence.ValueReference#copy(boolean)
	 */
	public final ByteArrayReference copy(boolean copyBuffer) {
		// Always allocates a new array, whatever copyBuffer says.
		byte[] referenceCopy = new byte[m_length];
		System.arraycopy(m_buffer, m_offset, referenceCopy, 0, m_length);
		return new ByteArraySequence(referenceCopy);
	}
	
	public final byte[] copyBytes() {
		byte[] referenceCopy = new byte[m_length];
		System.arraycopy(m_buffer, m_offset, referenceCopy, 0, m_length);
		return referenceCopy;
	}
	
	public final ByteArrayReference getSubSequence(int start, int end) {
		// Start and end are window-relative: with offset 13, (0, 2) gives a sequence over array
		// positions 13 and 14, sharing the array.
		return new ByteArraySequence(m_buffer, m_offset + start, end - start);
	}
			
	/* (non-Javadoc)
	 * @see com.drabenix.util.sequence.ValueReference#release()
	 */
	public final void release() {
		// Drops only the array; offset and length are left as they were.
		m_buffer = null;
	}
		
	public final String toString(String charsetName) throws UnsupportedEncodingException {
		return new String(m_buffer, m_offset, m_length, charsetName);
	}
	
	public final void attach(byte[] array, int offset, int length) {
		m_buffer = array;
		m_offset = offset;
		m_length = length;
	}

	/**
	 * Example: after attach(a, 10, 5), advance(3) leaves offset 13 and length 2; advance(2) then
	 * makes isFull true.
	 */
	public final int advance(int len) {
		m_offset += len;
		m_length -= len;
		return len;
	}
	
	public final boolean isFull() {
		return m_length == 0;
	}
	
}
