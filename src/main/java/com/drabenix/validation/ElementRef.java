/*
 * Stands for an element named by QName, resolved lazily against its validation document;
 * getElement looks the element up on each call, and Element.resolve uses it to find a substitution
 * head, while defaultValue and toXML throw UnsupportedOperationException.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;

public class ElementRef extends SchemaComponentRef {
	/**
	 * Instance class identifier for quick class instance type.
	 */
	public static final int CLASS = 99;

	public ElementRef(ValidationDocument doc, QName name) {
		super(doc, name);
	}

	@Override
	public final int getClassId() {
		return CLASS;
	}

	@Override
	public final CharArrayReference defaultValue(ValidationContext ctx)
			throws TLException {
		throw new UnsupportedOperationException("ElementRef::defaultValue");
	}

	/**
	 * May return null when no element of this name is found; Element.resolve then treats the
	 * substitution head as absent.
	 */
	public Element getElement() {
		return m_validationDocument.getElement(getName(), null);
	}

	@Override
	public int toXML(QNameTable names, OutputSequence out, int depth, int rootDepth, int elementNode) throws TLException {
		throw new UnsupportedOperationException();
	}
}
