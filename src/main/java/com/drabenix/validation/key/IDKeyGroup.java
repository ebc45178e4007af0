package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.AtomicList;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSId;
import com.drabenix.xml.types.XSIdRef;
import com.drabenix.xml.types.XSIdRefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <code>IDKeyGroup</code> implements {@link KeyGroup} for ID and IDREF values.
 */
public class IDKeyGroup implements KeyGroup {

	/**
	 * The <code>ID</code> values seen so far.
	 */
	protected final Set<TypedValue> m_keys = new HashSet<TypedValue>();

	/**
	 * The <code>IDREF</code> values seen so far, checked against {@link #m_keys} on verification.
	 */
	protected final List<TypedValue> m_references = new ArrayList<TypedValue>();

	/**
	 * Adds an ID value. On a duplicate, returns false unless {@code safe} is set, in which case
	 * the duplicate is reported and true is returned.
	 */
	public final boolean addKey(
		boolean safe,
		ValidationContext validationContext,
		TypedValue typedValue)
		throws ValidationException {

		assert validationContext != null : "IDKeyGroup::addKey(): validationContext is null.";
		assert typedValue instanceof XSId : "IDKeyGroup::addKey(): typedValue is not an ID.";

		if (m_keys.add(typedValue.copyValue(true))) {
		} else {
			if (!safe) {
				return false;
			}

			// Report the duplicate.
			validationContext.error(ValidationConstraint.validationRootValidDuplicate(typedValue.toString()));
		}

		return true;
	}

	/**
	 * Stores a reference for later comparison; list values are stored item by item.
	 */
	public final void addReference(
		IdentityConstraint identityConstraint,
		ValidationContext validationContext,
		TypedValue typedValue) {

		if (typedValue.isListType()) {

			final AtomicList list = (AtomicList) typedValue;

			for (int i = 0, j = list.getItemCount(); i < j; i++) {
				m_references.add(list.getItemAt(i));
			}

		} else {

			/* Add references to pool for later comparison. */
			m_references.add(typedValue.copyValue(true));
		}
	}

	public final void addKey(ValidationContext validationContext, TypedValue[] typedValues) {

		throw new UnsupportedOperationException("Composite keys not supported.");
	}

	public final void addReference(IdentityConstraint identityConstraint, ValidationContext validationContext, TypedValue[] typedValues) {

		throw new UnsupportedOperationException("Composite keys not supported.");
	}

	public final void verify(ValidationContext validationContext) throws ValidationException {

		// Loop through all values added from IDREF or IDREFS.
		final Iterator references = m_references.iterator();

		while (references.hasNext()) {

			final TypedValue typedValue = (TypedValue) references.next();

			switch (typedValue.getTypeId()) {

				case 30 :

					// Simple type.
					if (!m_keys.contains(typedValue)) {

						// Report the unresolved reference.
						validationContext.error(ValidationConstraint.validationRootValidEmpty(typedValue.toString()));
					}

					break;

				case 31 :

					// List type.
					final XSIdRefs complex = (XSIdRefs) typedValue;
					final XSIdRef item = new XSIdRef();

					for (int i = 1, j = complex.getItemCount(); i <= j; i++) {

						complex.getItemAt(i, item);

						if (!m_keys.contains(item)) {

							// Report the unresolved reference.
							validationContext.error(ValidationConstraint.validationRootValidEmpty(typedValue.toString()));
						}
					}

					break;

				default :
					break;
			}
		}
	}

	public final void flush() {

		m_keys.clear();
		m_references.clear();
	}
}
