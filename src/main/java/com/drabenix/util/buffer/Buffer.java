package com.drabenix.util.buffer;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;

/**
 * A char array shared by counted users. The acquirer counts as one user and every live
 * view from getSubSequence counts as one more, until it is released.
 */
public class Buffer {

	private final char[] m_array;
	private int m_users;

	/**
	 * Builds a buffer of size chars, held by its acquirer.
	 *
	 * @param size	the number of chars
	 */
	Buffer(int size) {
		m_array = new char[size];
		m_users = 1;
	}

	/**
	 * Returns the array.
	 *
	 * @return	the array
	 */
	public char[] getArray() {
		return m_array;
	}

	/**
	 * Always 0: the buffer starts at the first index of its array.
	 *
	 * @return	the offset
	 */
	public int getOffset() {
		return 0;
	}

	/**
	 * Returns the size of the buffer.
	 *
	 * @return	the number of chars
	 */
	public int getLength() {
		return m_array.length;
	}

	/**
	 * Returns a view on the chars <code>[start, end)</code> of the array, which shares it and
	 * counts as a user until its release().
	 *
	 * @param start	absolute index of the first char
	 * @param end	absolute index after the last char
	 * @return		the view
	 */
	public CharArrayReference getSubSequence(int start, int end) {
		assert start >= 0 && start <= end && end <= m_array.length : "Buffer::getSubSequence(): [" + start + ", " + end + ") is outside the buffer.";
		return new View(start, end - start);
	}

	/**
	 * Returns the number of users: the acquirer, if it still holds the buffer, and every live
	 * view.
	 *
	 * @return	the number of users
	 */
	public int getNumberOfUsers() {
		return m_users;
	}

	/**
	 * True when a view still shares the array besides the acquirer.
	 *
	 * @return	whether getNumberOfUsers() > 1
	 */
	public boolean isInUse() {
		return m_users > 1;
	}

	/**
	 * The acquirer gives up its user.
	 */
	public void release() {
		assert m_users > 0 : "Buffer::release(): the buffer has no user.";
		--m_users;
	}

	/**
	 * A counted view on the array.
	 */
	private final class View extends CharArraySequence {

		private boolean m_released;

		View(int offset, int length) {
			super(m_array, offset, length);
			++m_users;
		}

		/**
		 * Returns another counted view, relative to this window.
		 *
		 * @see com.drabenix.util.CharArraySequence#getSubSequence(int, int)
		 */
		public CharArrayReference getSubSequence(int start, int end) {
			return new View(getOffset() + start, end - start);
		}

		/**
		 * Returns another counted view when deep is false, a private copy otherwise.
		 *
		 * @see com.drabenix.util.CharArraySequence#copy(boolean)
		 */
		public CharArrayReference copy(boolean deep) {
			return deep ? super.copy(true) : new View(getOffset(), getLength());
		}

		/**
		 * Gives up this view's user; later calls are ignored.
		 *
		 * @see com.drabenix.util.CharArraySequence#release()
		 */
		public void release() {
			if (!m_released) {
				m_released = true;
				--m_users;
			}
		}
	}
}
