package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

import java.util.Iterator;

/**
 * Base implementation of {@link IdentityConstraint}.
 * It holds the constraint's name, the element declaring it, the selector XPath and the field XPaths.
 */
abstract class AbstractConstraint implements IdentityConstraint {

	protected int m_index;
	/** <code>m_fieldCount</code> is the number of fields defined for this constraint. */
	protected int m_fieldCount;

	/**
	 * This field contains the identity constraint's qualified name.
	 */
	protected QName m_name;
	/** The element declaring this identity constraint. */
	protected Element m_element;
	/** The selector XPath expression. */
	protected CharArrayReference m_selector;
	/**
	 * The field XPath expressions, in the order they were set.
	 */
	protected CharArrayReference[] m_xpath;
	/** The compiled pattern used to match selector and fields. */
	protected KeyPattern m_keyPattern;

	private static final int FIELD_SIZE = 4;

	protected AbstractConstraint(QName constraintName, Element element) {

		// Check the constraintName.
		assert constraintName != null : "AbstractConstraint(): name is null.";
		// Check the element.
		assert element != null : "AbstractConstraint(): element is null.";

		m_name = constraintName;
		m_element = element;
		m_fieldCount = 0;

	}

	public final QName getName() {

		return m_name;
	}

	/**
	 * Does nothing by default.
	 */
	public void resolve(ValidationContext validationContext, ValidationDocument validationDocument)
		throws ValidationException {
	}

	public final int getFieldCount() {

		return m_fieldCount;
	}

	public final CharArrayReference getField(int fieldIndex) {

		assert null != m_xpath && fieldIndex >= 0 && fieldIndex < m_xpath.length : "AbstractConstraint::getField(): field not defined.";

		return m_xpath[fieldIndex];
	}

	public final int setField(CharArrayReference charArrayReference) {

		if (m_xpath == null) {
			m_xpath = new CharArrayReference[FIELD_SIZE];
		} else if (m_fieldCount == m_xpath.length) {

			CharArrayReference tmp[] = new CharArrayReference[m_fieldCount + FIELD_SIZE];
			System.arraycopy(m_xpath, 0, tmp, 0, m_fieldCount);

			m_xpath = tmp;
		}

		m_xpath[m_fieldCount] = charArrayReference;

		return m_fieldCount++;
	}

	public final CharArrayReference getSelector() {

		return m_selector;
	}


	public final void setSelector(CharArrayReference charArrayReference) {

		m_selector = charArrayReference;
	}

	public final void associate(KeyPattern keyPattern) {

		assert null != keyPattern : "AbstractConstraint::associate(): keyPattern is null.";

		m_keyPattern = keyPattern;
	}

	public final KeyPatternState newMatcher(int keyIndex, KeyPatternState parent) {

		return new KeyPatternState(keyIndex, this, m_keyPattern, getVerifier(), isKeyConstraint() ? newKeyGroup() : parent.getKeyGroup());
	}

	public Iterator<IdentityConstraint> getReferences() {

		return NullIterator.getInstance();
	}

	public boolean refersTo(IdentityConstraint identityConstraint) {

		return false;
	}

	/**
	 * Creates the key group used when this is a key constraint.
	 *
	 * @return {@link KeyGroup}.
	 */
	protected abstract KeyGroup newKeyGroup();
}
