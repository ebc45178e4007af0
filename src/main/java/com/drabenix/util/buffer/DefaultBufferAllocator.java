package com.drabenix.util.buffer;

/**
 * A BufferAllocator that makes a new array for every buffer; released buffers are left to
 * the garbage collector.
 */
public class DefaultBufferAllocator implements BufferAllocator {

	/**
	 * Builds an allocator.
	 */
	public DefaultBufferAllocator() {
	}

	/**
	 * @see com.drabenix.util.buffer.BufferAllocator#acquire(int)
	 */
	public Buffer acquire(int size) {
		return new Buffer(size);
	}
}
