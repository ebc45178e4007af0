package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * BinaryMetaNode represents a binary value held as a byte array, along with
 * its offset, length, qName and content type.
 * 
 */
public class BinaryMetaNode extends BaseMetaNode implements ChunkableNode {

	private QName m_qName;

	private byte[] m_value;

	private int m_offset;

	private int m_length;

	private boolean m_isComplete;

	private Object m_fetchedNodeDef;

	private CharArrayReference m_contentType;

	private int m_mark;

	/**
	 * Constructs a BinaryMetaNode with no initial values.
	 * 
	 */
	public BinaryMetaNode() {
		// The implicit base constructor leaves depth -1 and no id, and the mark starts at 0.
		m_isComplete = false;
		m_value = null;
		m_offset = 0;
		m_length = 0;
		m_qName = null;
		m_fetchedNodeDef = null;
	}

	/**
	 * Alternative constructor with a byte array.
	 * 
	 * @param depth
	 *            Depth .
	 * @param value
	 *            Reference to a byte array
	 * @param uniqueId
	 *            unique id of the node
	 * 
	 */
	public BinaryMetaNode(int depth, byte[] value, UniqueId uniqueId) {
		// No name, and a length of -1 until setLength is called.
		this(null, depth, value, -1, uniqueId);
	}

	/**
	 * Core constructor with all data available
	 * 
	 * @param qName
	 *            QName is the qualified name that describes the usage of this
	 *            object
	 * @param depth
	 *            Depth .
	 * @param value
	 *            Reference to a byte array
	 * @param length
	 *            Represents the length of the byte array
	 * @param uniqueId
	 *            unique id of the node
	 */
	public BinaryMetaNode(QName qName, int depth, byte[] value, int length,
			UniqueId uniqueId) {
		super(depth, uniqueId);
		m_qName = qName;
		m_value = value;
		// Reading starts at offset 0 of the array until setOffset moves it.
		m_offset = 0;
		m_length = length;
		m_isComplete = false;
		m_fetchedNodeDef = null;
	}

	/**
	 * Get the type of this node.
	 */
	public int getNodeType() {
		return 18;
	}

	/**
	 * This is a streamable node.
	 * 
	 */
	public boolean isChunkableNode() {
		return true;
	}

	/**
	 * setter for fetched node def
	 * 
	 * @param fetchedNodeDef
	 */
	public void setFetchedNodeDef(Object fetchedNodeDef) {
		m_fetchedNodeDef = fetchedNodeDef;
	}

	/**
	 * Returns this object's m_fetchedNodeDef, which may be null.
	 */
	public Object getFetchedNodeDef() {
		return m_fetchedNodeDef;
	}

	/**
	 * Returns reference to a byte array
	 * 
	 * @return byte[]
	 */
	public byte[] getValue() {
		return m_value;
	}

	/**
	 * m_value
	 * 
	 * @param value
	 *            Reference to a byte array
	 */
	public void setValue(byte[] value) {
		m_value = value;
	}

	/**
	 * QName is the qualified name that describes the usage of this object
	 * 
	 * @return QName
	 */
	public QName getQName() {
		return m_qName;
	}

	/**
	 * sets qName
	 * 
	 * @param name
	 */
	public void setQName(QName name) {
		m_qName = name;
	}

	/**
	 * Returns offset from where value array is being paresed
	 * 
	 * @return int offset
	 */
	public int getOffset() {
		return m_offset;
	}

	/**
	 * sets offset
	 * 
	 * @param offset
	 */
	public void setOffset(int offset) {
		m_offset = offset;
	}

	/**
	 * Returns the length of the byte array.
	 * 
	 * @return int length
	 */
	public int getLength() {
		return m_length;
	}

	/**
	 * contentType value
	 * 
	 * @return contentType
	 */
	public CharArrayReference getContentType() {
		return m_contentType;
	}

	/**
	 * Sets the length of the byte array.
	 * 
	 * @param length
	 *            Represents the length of the byte array.
	 */
	public void setLength(int length) {
		m_length = length;
	}

	/**
	 * contentType.
	 * 
	 * @param contentType
	 *            content type value
	 */
	public void setContentType(CharArrayReference contentType) {
		m_contentType = contentType;
	}

	/**
	 * Indicates if the node is complete or partial.
	 * 
	 * @return Returns m_isComplete.
	 */
	public boolean isComplete() {
		return m_isComplete;
	}

	/**
	 * Indicates if the node is complete or partial.
	 * 
	 * @param isComplete
	 *            The m_isComplete to set.
	 */
	public void setIsComplete(boolean isComplete) {
		m_isComplete = isComplete;
	}

	/**
	 * Sets the index in this node's array that isEqualAt compares.
	 */
	public void mark(int i) {
		this.m_mark = i;
	}

	/**
	 * Compares this array's byte at the mark with the other node's byte at index. Both are
	 * absolute array positions, and the offset is not added. The type check comes before the cast,
	 * so null or any type other than 18 gives false. A mark or index past the array end throws.
	 */
	public boolean isEqualAt(ChunkableNode node, int index) {
		if (node != null
				&& node.getNodeType() == 18
				&& this.m_value[m_mark] == ((BinaryMetaNode) node).getValue()[index]) {
			return true;
		} else {
			return false;
		}
	}

}
