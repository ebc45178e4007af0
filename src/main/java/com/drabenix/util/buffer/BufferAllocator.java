package com.drabenix.util.buffer;

/**
 * Hands out char buffers.
 */
public interface BufferAllocator {

	/**
	 * Returns a buffer of size chars, held by the caller as its one user.
	 *
	 * @param size	the number of chars
	 * @return		the buffer
	 */
	Buffer acquire(int size);
}
