package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.common.UniqueId;
import com.drabenix.xml.parser.markup.AttributeMarkup;

/**
 * Meta node representing an attribute.
 * 
 */
public class AttributeMetaNode extends CastableMetaNode {

	/**
	 * Name of the attribute
	 */
	private com.drabenix.util.xml.QName m_qName;

	/**
	 * Prefix of the attribute name
	 */
	private CharArrayReference m_prefix;

	/*
	 * Value of the attribute
	 */
	private CharArrayReference m_value = null;

	private boolean m_isComplete;

	private AttributeMarkup m_attributeMarkup;

	private Object m_fetchedAttributeNodeDef;

	/**
	 * Defaults are no name, value, id or prefix, a single quote, depth -1, and not complete.
	 */
	public AttributeMetaNode() {
		this(null, null, null, null, '\'', -1,
				false);
	}

	public AttributeMetaNode(com.drabenix.util.xml.QName qName,
			CharArrayReference value, UniqueId id, CharArrayReference prefix,
			char quoteType, int depth, boolean isComplete) {
		// Uses one space before the name and no whitespace around the equals sign.
		this(AttributeMarkup.SPACE, qName, CharArrayReference.NULL_REFERENCE,
				CharArrayReference.NULL_REFERENCE, value, id, prefix,
				quoteType, depth, isComplete);
	}

	public AttributeMetaNode(CharArrayReference whiteSpaceBeforeName,
			com.drabenix.util.xml.QName attributeName,
			CharArrayReference whiteSpaceBeforeEquals,
			CharArrayReference whiteSpaceAfterEquals, CharArrayReference value,
			UniqueId uniqueId, CharArrayReference prefix, char quoteType,
			int depth, boolean isComplete) {
		super(depth, uniqueId);
		m_qName = attributeName;
		m_prefix = prefix;
		m_value = value;
		m_isComplete = isComplete;
		// Whitespace and quote type live only in the markup object, and the accessors below read
		// and write through it.
		m_attributeMarkup = new AttributeMarkup(quoteType,
				whiteSpaceBeforeName, whiteSpaceBeforeEquals,
				whiteSpaceAfterEquals);
	}

	/**
	 * Get the type of this node
	 * 
	 */
	public int getNodeType() {
		return 2;
	}

	/**
	 * This node can't be fragmented.
	 */
	public boolean isChunkableNode() {
		return false;
	}

	/**
	 * Overrides the base version, which returns the parent's definition, with a definition stored
	 * for this attribute alone.
	 */
	public Object getFetchedNodeDef() {
		return m_fetchedAttributeNodeDef;
	}

	public void setFetchedNodeDef(Object fetchedAttributeNodeDef) {
		m_fetchedAttributeNodeDef = fetchedAttributeNodeDef;
	}

	// Start
	// getter for attribute markup
	public final AttributeMarkup getAttributeMarkup() {
		return m_attributeMarkup;
	}

	// white space before name
	public CharArrayReference getWhiteSpaceBeforeName() {
		return m_attributeMarkup.getWhiteSpaceBeforeName();
	}

	public void setWhiteSpaceBeforeName(
			CharArrayReference whiteSpaceBeforeName) {
		m_attributeMarkup.setWhiteSpaceBeforeName(whiteSpaceBeforeName);
	}

	// white space before equals
	public CharArrayReference getWhiteSpaceBeforeEquals() {
		return m_attributeMarkup.getWhiteSpaceBeforeEquals();
	}

	public void setWhiteSpaceBeforeEquals(
			CharArrayReference whiteSpaceBeforeEquals) {
		m_attributeMarkup.setWhiteSpaceBeforeEquals(whiteSpaceBeforeEquals);
	}

	// white space after equals
	public CharArrayReference getWhiteSpaceAfterEquals() {
		return m_attributeMarkup.getWhiteSpaceAfterEquals();
	}

	public void setWhiteSpaceAfterEquals(
			CharArrayReference whiteSpaceAfterEquals) {
		m_attributeMarkup.setWhiteSpaceAfterEquals(whiteSpaceAfterEquals);
	}

	// End

	/**
	 * Returns qName of the attributeNode.
	 * 
	 * @return com.drabenix.util.xml.QName qName
	 */
	public com.drabenix.util.xml.QName getQName() {
		return m_qName;
	}

	/**
	 * Set qName value
	 * 
	 * @param m_qName
	 *            qName of the attributeNode
	 */
	public void setQName(com.drabenix.util.xml.QName m_qName) {
		this.m_qName = m_qName;
	}

	/**
	 * Returns prefix value if any.
	 * 
	 * @return Prefix value
	 */
	public CharArrayReference getPrefix() {
		return m_prefix;
	}

	/**
	 * Set prefix value
	 * 
	 * @param m_prefix
	 *            Prefix value
	 */
	public void setPrefix(CharArrayReference m_prefix) {
		this.m_prefix = m_prefix;
	}

	/**
	 * getter and setter for quote type
	 */
	public char getQuoteType() {
		return m_attributeMarkup.getQuoteType();
	}

	public void setQuoteType(char quoteType) {
		m_attributeMarkup.setQuoteType(quoteType);
	}

	/*
	 * Returns the m_value.
	 */
	public CharArrayReference getValue() {
		return m_value;
	}

	public void setValue(CharArrayReference m_value) {
		this.m_value = m_value;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.drabenix.xml.parser.nodes.BaseMetaNode#isComplete()
	 */
	public boolean isComplete() {
		return m_isComplete;
	}

	public void setIsComplete(boolean isComplete) {
		m_isComplete = isComplete;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		boolean result = false;
		// Two attributes are equal when both name and value are equal. Prefix, whitespace, quote
		// and completeness are ignored. Name and value must be non-null on this node.
		if (object != null && (object instanceof AttributeMetaNode)) {
			AttributeMetaNode attricbuteMetaNode = (AttributeMetaNode) object;
			result = (m_qName.equals(attricbuteMetaNode.m_qName) && m_value
					.equals(attricbuteMetaNode.m_value));
		}
		return result;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes the text name=value, so that nodes equal by name and value also hash alike. For
		// example, a name printing as a and a value b hash the string "a=b". Name and value must
		// be non-null.
		UnsyncStringBuffer hashCodeBuffer = new UnsyncStringBuffer(m_qName
				.toString()).append("=").append(m_value.toString());
		return hashCodeBuffer.hashCode();
	}
}
