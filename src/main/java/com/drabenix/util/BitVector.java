package com.drabenix.util;

import java.util.BitSet;

/**
 * A growable set of bits. Equality and hash depend only on the bits that are set, whatever
 * the capacity.
 */
public class BitVector {

	/**
	 * Walks the set bits of a vector in ascending order.
	 */
	public static interface Iterator {

		/**
		 * Returns the next set bit.
		 *
		 * @return	the index of the next set bit, or -1 when there is none left
		 */
		int next();
	}

	private final BitSet m_bits;
	/** The capacity hint, passed on by shadow(). */
	private final int m_capacity;

	/**
	 * Builds an empty vector.
	 */
	public BitVector() {
		this(64);
	}

	/**
	 * Builds an empty vector with room for initialBits bits; it still grows as needed.
	 *
	 * @param initialBits	the capacity hint
	 */
	public BitVector(int initialBits) {
		m_capacity = Math.max(initialBits, 1);
		m_bits = new BitSet(m_capacity);
	}

	/**
	 * Sets a bit.
	 *
	 * @param bit	the index of the bit
	 */
	public void set(int bit) {
		m_bits.set(bit);
	}

	/**
	 * Clears a bit.
	 *
	 * @param bit	the index of the bit
	 */
	public void unset(int bit) {
		m_bits.clear(bit);
	}

	/**
	 * True when a bit is set.
	 *
	 * @param bit	the index of the bit
	 * @return		whether it is set; false beyond the size
	 */
	public boolean test(int bit) {
		return m_bits.get(bit);
	}

	/**
	 * Clears every bit.
	 */
	public void clear() {
		m_bits.clear();
	}

	/**
	 * Returns a new vector with the same bits.
	 *
	 * @return	the copy
	 */
	public BitVector copy() {
		BitVector copy = new BitVector(m_capacity);
		copy.m_bits.or(m_bits);
		return copy;
	}

	/**
	 * Returns a new, empty vector with the same capacity.
	 *
	 * @return	the empty vector
	 */
	public BitVector shadow() {
		return new BitVector(m_capacity);
	}

	/**
	 * Makes this vector equal to another.
	 *
	 * @param other	the vector whose bits are taken
	 */
	public void assume(BitVector other) {
		assert other != null : "BitVector::assume(): other is null.";
		if (other != this) {
			m_bits.clear();
			m_bits.or(other.m_bits);
		}
	}

	/**
	 * Sets every bit that is set in another vector.
	 *
	 * @param other	the other vector
	 */
	public void unionLocal(BitVector other) {
		assert other != null : "BitVector::unionLocal(): other is null.";
		m_bits.or(other.m_bits);
	}

	/**
	 * Clears every bit that is not set in another vector.
	 *
	 * @param other	the other vector
	 */
	public void intersectLocal(BitVector other) {
		assert other != null : "BitVector::intersectLocal(): other is null.";
		m_bits.and(other.m_bits);
	}

	/**
	 * True when no bit is set.
	 *
	 * @return	whether the vector is empty
	 */
	public boolean isEmpty() {
		return m_bits.isEmpty();
	}

	/**
	 * Returns the number of set bits.
	 *
	 * @return	the count
	 */
	public int count() {
		return m_bits.cardinality();
	}

	/**
	 * Returns an iterator over the set bits, in ascending order. It reads the live vector.
	 *
	 * @return	the iterator
	 */
	public Iterator iterator() {
		return new Iterator() {
			private int m_next = 0;

			public int next() {
				if (m_next < 0) {
					return -1;
				}
				int bit = m_bits.nextSetBit(m_next);
				m_next = (bit < 0 || bit == Integer.MAX_VALUE) ? -1 : bit + 1;
				return bit;
			}
		};
	}

	/**
	 * True for a BitVector with the same set bits.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		return other instanceof BitVector && m_bits.equals(((BitVector) other).m_bits);
	}

	/**
	 * Depends only on the set bits.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return m_bits.hashCode();
	}

	/**
	 * Lists the set bits, e.g. "{1, 4}".
	 *
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return m_bits.toString();
	}
}
