package com.drabenix.validation.model;

import com.drabenix.util.BitVector;

/*
 * Used by ParticleCompiler.compile().
 * Only States are inserted in this table.
 */

final class StateTable {

	/**
	 * Hash table of position sets with chained buckets, plus a stack of states not yet processed.
	 * Each distinct vector gets one State, numbered from 0 in insertion order.
	 */
	private final Object m_lock;
	private static final int DEFAULT_INITIAL_SIZE = 0x20;
	private static final float DEFAULT_LOAD_FACTOR = 0.75F;

	private int m_uniqueIdCounter;
	private State[] m_entries, m_unmarkedStates;
	private int m_unmarkedCount, m_count, m_density, m_modulus;

	// /// A STATE REPRESENTS THE NODE OF A GRAPH
	final public static class State {
		private State m_next;
		private final int m_stateId;
		/**
		 * The vector is kept, not copied here, so it must not change after insertion or its bucket
		 * goes stale.
		 */
		private final BitVector m_bitVector;

		public State(BitVector bitVector, int id) {
			m_stateId = id;
			m_bitVector = bitVector;
			m_next = null;
		}

		final public boolean equals(BitVector bitVector) {
			return m_bitVector.equals(bitVector);
		}

		public final int getUniqueId() {
			return m_stateId;
		}

		public final BitVector getVector() {
			return m_bitVector;
		}

		public final int hashCode() {
			return m_bitVector.hashCode();
		}

		private final State getNext() {
			return m_next;
		}

		private final void setNext(State next) {
			m_next = next;
		}
	}

	public StateTable() {
		m_entries = new State[DEFAULT_INITIAL_SIZE];
		m_unmarkedStates = new State[DEFAULT_INITIAL_SIZE];
		m_unmarkedCount = 0;
		m_count = 0;
		// Resize threshold: with 32 buckets and load 0.75, the table grows once it holds 24
		// states.
		m_density = (int) (DEFAULT_INITIAL_SIZE * DEFAULT_LOAD_FACTOR);
		// The bucket count stays a power of two, so masking the hash picks the bucket; 32 buckets
		// give mask 31.
		m_modulus = DEFAULT_INITIAL_SIZE - 1;
		m_lock = new Object();
		m_uniqueIdCounter = 0;
	}

	final public State getNextUnmarked() {
		// Last in, first out; each state is handed out once.
		return m_unmarkedCount == 0 ? null : m_unmarkedStates[--m_unmarkedCount];
	}

	final public void add(final BitVector bitVector) {
		get(bitVector);
	}

	public State get(final BitVector bitVector) {
		// 1. Is it already there?
		int hashCodeIndex = bitVector.hashCode() & m_modulus;
		State entry = m_entries[hashCodeIndex];
		while (entry != null) {
			if (entry.equals(bitVector))
				return entry;
			entry = entry.getNext();
		}

		// 2. Now we will create a new State
		synchronized (m_lock) {
			entry = new State(bitVector, m_uniqueIdCounter++);
		}
		// 3. Put the vector into hash table chain
		ensureCapacity();
		// Recomputed because ensureCapacity may have widened the mask.
		hashCodeIndex = bitVector.hashCode() & m_modulus;
		entry.setNext(m_entries[hashCodeIndex]);
		m_entries[hashCodeIndex] = entry;

		// 4. Put the vector into unmarked states linear storage
		m_unmarkedStates[m_unmarkedCount] = entry;
		++m_unmarkedCount;

		// 5. Adjust the entry count
		++m_count;
		return entry;
	}

	private void ensureCapacity() {

		// Should we allocate a new entry area for the hash table?
		if (m_count >= m_density) {
			// Adjust all hash table parameters: density, entries amount 
			m_density = m_density << 1;
			// On doubling, mask 31 becomes 63 and threshold 24 becomes 48.
			m_modulus = ((m_modulus + 1) << 1) - 1;
			final State[] hashTable= new State[m_entries.length << 1];
			int index = 0;
			for (; index < m_entries.length; ++index) {
				State entry = m_entries[index];
				while (entry != null) {
					final int hashCode = entry.hashCode() & m_modulus;
					State otherEntry = hashTable[hashCode];
					if (otherEntry != null) {
						// Entries are appended at the chain tail, so states keep their relative
						// order within a bucket.
						while (otherEntry.getNext() != null)
							otherEntry = otherEntry.getNext();
						otherEntry.setNext(entry);
					} else
						hashTable[hashCode] = entry;
					final State e = entry.getNext();
					entry.setNext(null);
					entry = e;
				}
			}			
			m_entries = hashTable;
		}
		// Grows before the push so the slot at m_unmarkedCount always exists.
		if(m_unmarkedCount + 1 >= m_unmarkedStates.length) {
			final State[] array = new State[m_unmarkedStates.length << 1];
			System.arraycopy(m_unmarkedStates, 0, array, 0, m_unmarkedStates.length);
			m_unmarkedStates = array;
		}
	}
}
