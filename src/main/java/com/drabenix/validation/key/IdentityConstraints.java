package com.drabenix.validation.key;

import com.drabenix.util.xml.QName;

/**
 * Holds the identity constraints {@link IdentityConstraint}.
 */
public class IdentityConstraints {

	/** <code>IdentityConstraint[] m_identityConstraints</code> holds the identity constraints. */
	protected IdentityConstraint[] m_identityConstraints;

	/**
	 * Adds an identity constraint.
	 *
	 * @param identityConstraint - the constraint to add
	 */
	public void add(IdentityConstraint identityConstraint) {

		assert null != identityConstraint : "IdentityConstraints::add(): identityConstraint is null.";

	}

	/**
	 * Returns the {@link KeyConstraint} named {@code qname}, or null if there is none.
	 */
	public final KeyConstraint getKeyConstraint(QName qname) {

		assert null != qname : "IdentityConstraints::getKeyConstraint(): name is null.";

		for (int i = 0; i < m_identityConstraints.length && null != m_identityConstraints[i]; i++) {
			if (m_identityConstraints[i].getName().equals(qname)
				&& m_identityConstraints[i] instanceof KeyConstraint) {

				return (KeyConstraint) m_identityConstraints[i];
			}
		}

		return null;
	}
}
