package com.drabenix.validation.key;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

import java.util.Iterator;

/**
 * An XML Schema identity constraint (key, unique or keyref), named via the attribute {@code name}.
 */
public interface IdentityConstraint {

	/**
	 * @return true if this constraint defines keys and so owns its own key group.
	 */
	boolean isKeyConstraint();

	QName getName();

	/**
	 * Returns a constant naming the kind of this constraint.
	 */
	String getType();

	int getFieldCount();

	CharArrayReference getField(int fieldIndex);

	int setField(CharArrayReference charArrayReference);

	/**
	 * @return the XPath selecting the target elements.
	 */
	CharArrayReference getSelector();

	void setSelector(CharArrayReference charArrayReference);

	void associate(KeyPattern keyPattern);

	KeyPatternState newMatcher(int keyIndex, KeyPatternState parent);

	boolean refersTo(IdentityConstraint identityConstraint);

	/**
	 * Returns the identity constraints this constraint refers to.
	 */
	Iterator<IdentityConstraint> getReferences();

	ComponentVerifier getVerifier();
}
