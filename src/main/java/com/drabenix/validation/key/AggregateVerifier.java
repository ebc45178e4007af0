/*
 * Routes identity-constraint keys to one component verifier per open selection, kept in a list
 * whose position is the selection index. The verifier given at construction sits at index 0, and
 * the calls without a selection index use that slot. A key for an index equal to the list size
 * appends a fresh verifier from the constraint. Verifying the last index verifies, clears and
 * removes its verifier, so selections must be opened in order and closed innermost first.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AggregateVerifier implements RecursiveComponentVerifier {


	private final IdentityConstraint m_identityConstraint;


	/**
	 * Used as a stack: only the last entry may be verified and removed.
	 */
	private final List m_verifiers;


	AggregateVerifier(IdentityConstraint identityConstraint, ComponentVerifier componentVerifier) {

		assert identityConstraint != null : "AggregateVerifier(): identityConstraint is null.";
		assert componentVerifier != null : "AggregateVerifier(): componentVerifier is null.";

		m_identityConstraint = identityConstraint;
		m_verifiers = new ArrayList();
		m_verifiers.add(componentVerifier);
	}

	public final void key(ValidationContext validationContext, int keyIndex, TypedValue typedValue)
		throws ValidationException {

		key(validationContext, 0, keyIndex, typedValue);
	}

	public final void verify(ValidationContext validationContext, KeyGroup keyGroup) throws ValidationException {

		verify(validationContext, 0, keyGroup);
	}

	public final boolean isRecursiveCapable() {

		return true;
	}

	/**
	 * After this the list is empty, so a later key at index 0 appends a new verifier from the
	 * constraint.
	 */
	public final void clear() {

		final Iterator verifiers = m_verifiers.iterator();

		while (verifiers.hasNext()) {
			((ComponentVerifier) verifiers.next()).clear();
		}

		m_verifiers.clear();
	}

	public final void key(
		ValidationContext validationContext,
		int selectionIndex,
		int keyIndex,
		TypedValue typedValue)
		throws ValidationException {

		assert selectionIndex >= 0 : "AggregateVerifier::key(): selectionId is negative.";
		assert selectionIndex <= m_verifiers.size() : "AggregateVerifier::key(): skipped a selection index.";

		// With two open verifiers, index 2 appends a third; index 3 would fail the assertion
		// above.
		if (selectionIndex == m_verifiers.size()) {
			m_verifiers.add(m_identityConstraint.getVerifier());
		}

		((ComponentVerifier) m_verifiers.get(selectionIndex)).key(validationContext, keyIndex, typedValue);
	}

	public final void verify(ValidationContext validationContext, int selectionId, KeyGroup keyGroup)
		throws ValidationException {

		assert selectionId >= 0 : "AggregateVerifier::verify(): selectionId is negative.";
		assert selectionId <= m_verifiers.size() : "AggregateVerifier::verify(): skipped a selection index.";

		// An index equal to the size has no keys recorded, so the check runs on a fresh verifier.
		if (selectionId == m_verifiers.size()) {

			// No verifier open for this selection: verify with a fresh one.

			m_identityConstraint.getVerifier().verify(validationContext, keyGroup);

		} else {

			assert selectionId == m_verifiers.size() - 1 : "AggregateVerifier::verify(): last selection not closed.";

			((ComponentVerifier) m_verifiers.get(selectionId)).verify(validationContext, keyGroup);
			((ComponentVerifier) m_verifiers.get(selectionId)).clear();

			// Removing the last entry makes the previous selection the last one again.
			m_verifiers.remove(selectionId);
		}
	}
}
