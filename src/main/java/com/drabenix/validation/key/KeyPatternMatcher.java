package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

/**
 * Matches the active identity constraints against the elements, attributes and values of a document.
 */
public class KeyPatternMatcher {

	protected ValidationContext m_validationContext;
	protected KeyPatternState[] m_active;
	protected int m_activeCount;
	protected final Stack<MatchState> m_stateStack;
	protected final BitVector m_available;
	protected final BitVector m_redundant;
	private int m_keyCounter;

	private static final int DEFAULT_INITIAL_SIZE = 8;

	/**
	 * Constructor.
	 *
	 * @param validationContext
	 */
	public KeyPatternMatcher(ValidationContext validationContext) {

		assert validationContext != null : "KeyPatternMatcher(): validationContext is null.";

		m_validationContext = validationContext;
		m_active = new KeyPatternState[DEFAULT_INITIAL_SIZE];
		m_activeCount = 0;
		m_stateStack = new Stack();
		m_available = new BitVector();
		m_redundant = new BitVector();

	}

	public final boolean isActive() {

		return m_activeCount > 0;
	}


	/**
	 * Activates an identity constraint and the constraints it refers to, giving each a slot index,
	 * and pushes their start states on the state stack.
	 *
	 * @param identityConstraint
	 * @param constraints - receives the slot indices of the activated constraints.
	 */
	public final void enterConstraint(IdentityConstraint identityConstraint, BitVector constraints) {

		assert identityConstraint != null : "KeyPatternMatcher::enterConstraint(): identityConstraint is null.";
		assert constraints != null : "KeyPatternMatcher::enterConstraint(): activityVector is null.";

		// root pattern matching state. While the matcher is active the element's states are on top
		// (pushed by element() or by its previous constraint); the new states join them.
		final MatchState head = isActive() ? m_stateStack.pop() : null;
		final KeyPatternState foreign = addConstraint(identityConstraint, constraints, null);
		MatchState tail = foreign.start(head);

		// Also activate the constraints being referred to.
		final Iterator references = identityConstraint.getReferences();

		while (references.hasNext()) {
			tail = addConstraint((IdentityConstraint) references.next(), constraints, foreign).start(tail);
		}

		m_stateStack.push(tail);
	}

	/**
	 * Verifies and disables the given constraints, freeing their slots.
	 */
	public final void exitConstraint(BitVector identityConstraints) throws ValidationException {

		assert identityConstraints != null : "KeyPatternMatcher::exitConstraint(): constraints is null.";

		int count = 0;

		final BitVector.Iterator iterator = identityConstraints.iterator();

		int index = iterator.next();

		while (index >= 0) {

			m_active[index].verify(m_validationContext);
			m_active[index] = null;
			m_available.set(index);

			count++;

			index = iterator.next();
		}

		assert(m_activeCount >= count) : "KeyPatternMatcher::exitConstraint(): less active states than were disabled.";

		m_activeCount -= count;
	}

	public final void element(QName qname, TypeAnnotation defaultAnnotation, int validationDepth) throws ValidationException {

		m_redundant.clear();

		MatchState matches = null;

		MatchState current = m_stateStack.peek();

		while (current != null) {

			int state = current.getState();
			KeyPatternState keyPatternState = current.getKeyPatternState();
			MatchState child = keyPatternState.element(m_validationContext, state, qname, defaultAnnotation, validationDepth);

			if (child != null) {

				// If a new state is an any selection, bump the key's match count.
				if (child.isAnySelection() && !m_redundant.test(keyPatternState.getIndex())) {

					keyPatternState.bumpMatchCount();
					m_redundant.set(keyPatternState.getIndex());
				}

				// Chain the child in front of the matches found so far.

				child.chain(matches);
				matches = child;
			}

			current = current.next();
		}

		m_stateStack.push(matches);
	}

	public final void attribute(QName qname, TypedValue typedValue) throws ValidationException {

		m_keyCounter++;

		MatchState current = m_stateStack.peek();

		while (current != null) {

			if (current.isAttributeMatch()) {
				current.getKeyPatternState().attribute(m_validationContext, m_keyCounter, current.getState(), qname, typedValue);
			}

			current = current.next();
		}
	}

	public final void elementValue(TypedValue typedValue) throws ValidationException {

		m_keyCounter++;

		MatchState current = m_stateStack.peek();

		while (current != null) {

			if (current.isKeySelection()) {
				current.getKeyPatternState().elementValue(m_validationContext, m_keyCounter, current.getState(), typedValue);
			}

			current = current.next();
		}
	}

	public final void closeElements() throws ValidationException {

		if (!m_stateStack.isEmpty()) {

			// Mark each key pattern state at most once.
			m_redundant.clear();

			MatchState current = m_stateStack.pop();

			while (current != null) {

				if (current.isSelection()) {

					KeyPatternState keyPatternState = current.getKeyPatternState();
					int keyIndex = keyPatternState.getIndex();

					if (!m_redundant.test(keyIndex)) {

						m_redundant.set(keyIndex);
						keyPatternState.markKey(m_validationContext);
					}
				}

				current = current.next();
			}
		}
	}

	protected void ensureCapacity() {

		if (m_activeCount == m_active.length) {

			KeyPatternState[] tmp = new KeyPatternState[m_activeCount + DEFAULT_INITIAL_SIZE];

			System.arraycopy(m_active, 0, tmp, 0, m_activeCount);
			m_active = tmp;
		}
	}

	protected KeyPatternState addConstraint(IdentityConstraint identityConstraint, BitVector constraints, KeyPatternState foreign) {

		assert identityConstraint != null : "KeyPatternMatcher::addConstraint(): identityConstraint is null.";
		assert constraints != null : "KeyPatternMatcher::addConstraint(): activityVector is null.";

		/* Reuse available slots in {@link m_active} before allocating new slot.
		 * Slots become available whenever the scope of a constraint exits. */
		KeyPatternState keyPatternState;

		if (!m_available.isEmpty()) {

			final BitVector.Iterator iterator = m_available.iterator();

			final int index = iterator.next();

			m_available.unset(index);

			keyPatternState = identityConstraint.newMatcher(index, foreign);
			m_active[index] = keyPatternState;
			constraints.set(index);

			m_activeCount++;

		} else {

			assert m_activeCount >= 0 : "KeyPatternMatcher::addConstraint(): m_activeCount less than zero.";

			ensureCapacity();

			keyPatternState = identityConstraint.newMatcher(m_activeCount, foreign);
			m_active[m_activeCount] = keyPatternState;
			constraints.set(m_activeCount);

			m_activeCount++;
		}

		return keyPatternState;
	}
}
