package com.drabenix.validation.key;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;

/**
 * An {@link IdentityConstraint} of kind key.
 */
public class KeyConstraint extends UniqueConstraint {

	/**
	 * Class identifier.
	 */
	public static final int CLASS = -410;

	/**
	 * Constraint kind returned by {@link #getType()}.
	 */
	public static final String NAME = "Key";

	/**
	 * Constructor.
	 *
	 * @param qname - {@code com.drabenix.util.xml.QName} identity constraint name.
	 * @param element - {@code com.drabenix.validation.Element} associated element.
	 */
	public KeyConstraint(QName qname, Element element) {

		super(qname, element);
	}

	/**
	 * @return Assigned identifier value {@link #CLASS}.
	 */
	public final int getClassId() {

		return CLASS;
	}

	/**
	 * @return {@link #NAME}.
	 */
	@Override
	public String getType() {

		return NAME;
	}

	/**
	 * Returns a pooled verifier if one is available, otherwise a new verifier for one or several fields.
	 *
	 * @return {@link ComponentVerifier}
	 */
	@Override
	public ComponentVerifier getVerifier() {

		if (m_keyVerifiers.isEmpty()) {

			if (m_fieldCount > 1) {
				return new MultiKeyVerifier(this, m_fieldCount, false);
			} else {
				return new SingleKeyVerifier(this, false);
			}
		}

		return (ComponentVerifier) m_keyVerifiers.pop();
	}

	@Override
	protected KeyGroup newKeyGroup() {

		return new UniqueKeyGroup(m_name.toString(), false, m_fieldCount);
	}
}
