package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;

/**
 * Base of the parameter entities. Their text is read through the iterator and never parsed as
 * markup of a document.
 */
public abstract class ParameterEntity extends AbstractEntity {

    /** The entity name. */
    protected CharArrayReference m_name;

    /** The line of the declaration. */
    protected int m_lineNumber;

    /** The offset of the declaration in its line. */
    protected int m_lineOffset;

    /**
     * @param provider the provider the entity was declared in; not kept.
     * @param name the entity name.
     * @param isFromExternalSubset true if declared in the external DTD subset.
     * @param lineNumber the line of the declaration.
     * @param lineOffset the offset of the declaration in its line.
     */
    protected ParameterEntity(EntityProvider provider, CharArrayReference name, boolean isFromExternalSubset,
	int lineNumber, int lineOffset) {
	assert name != null : "ParameterEntity(): name is null.";

	m_name = name;
	m_isFromExternalSubset = isFromExternalSubset;
	m_lineNumber = lineNumber;
	m_lineOffset = lineOffset;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#getName()
     */
    public CharArrayReference getName() {
	return m_name;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isGeneral()
     */
    public boolean isGeneral() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isFinal()
     */
    public boolean isFinal() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isResolved()
     */
    public boolean isResolved() {
	return true;
    }
}
