package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * This node represents any data that is contained within CDATA elements.
 * 
 */
public class CDataMetaNode extends BaseMetaNode implements ChunkableNode {

	/**
	 * Arbitrary XML character data
	 */
	private CharArrayReference m_value;

	/**
	 * Whether this node holds the whole CDATA section.
	 */
	private boolean m_isComplete;

	/**
	 * Marked index within the value
	 */
	private int m_mark;

	/**
	 * Empty Constructor
	 */
	public CDataMetaNode() {
	}

	/**
	 * @param value
	 *            arbitrary XML character data
	 * @param depth
	 *            depth in the tree
	 * @param id
	 *            unique id of the node
	 * @param isComplete
	 *            whether this node is complete
	 */
	public CDataMetaNode(CharArrayReference value, int depth, UniqueId id,
			boolean isComplete) {
		super(depth, id);
		m_value = value;
		m_isComplete = isComplete;
	}

	/**
	 * Get the type of this node
	 */
	public int getNodeType() {
		return 4;
	}

	/**
	 * Return the value of this CDATA chunk
	 * 
	 * @return CharArrayReference
	 */
	public CharArrayReference getValue() {
		return m_value;
	}

	/**
	 * Set the value of this CDATA chunk
	 * 
	 * @param value
	 *            value CharArrayReference value
	 */
	public void setValue(CharArrayReference value) {
		m_value = value;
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

	/**
	 * Sets if the this node is complete (i.e) this whole CDATA section
	 * represents this NODE>
	 * 
	 * @param isComplete
	 *            If the m_isComplete.
	 */
	public void setIsComplete(boolean isComplete) {
		m_isComplete = isComplete;
	}

	/**
	 * Can this node be divided into chuck pieces Yes as this is a streamable
	 * node
	 * 
	 * @return boolean
	 */
	public boolean isChunkableNode() {
		return true;
	}

	/**
	 * Return the length of the CDATA section
	 * 
	 * @return int length
	 */
	public int getLength() {
		// Length and offset come from the value, so the value must be set first. The empty
		// constructor leaves it null.
		return m_value.getLength();
	}

	/**
	 * Return the offset within the array where the CDATA section starts
	 * 
	 * @return int offset
	 */
	public int getOffset() {
		return m_value.getOffset();
	}

	/**
	 * Set the marked index.
	 * 
	 * @param i
	 *            Index
	 */
	public void mark(int i) {
		// Set before calling isEqualAt. It is 0 until set.
		this.m_mark = i;
	}

	/**
	 * Check if the value in node at given index equals to the marked value in
	 * this node.
	 * 
	 * @param node
	 *            Chunkable node
	 * @param index
	 *            Index to compare value
	 * @return if equal
	 */
	public boolean isEqualAt(ChunkableNode node, int index) {
		// The mark and index are positions in the backing arrays, not relative to each value's
		// offset. With offset 5 and mark 0, the char read is array[0], five places before the
		// value's first char. The type check guards the cast, so null or any other node type
		// returns false.
		if (node != null && node.getNodeType() == 4
				&& m_value.getArray()[m_mark] == ((CDataMetaNode) node)
						.getValue().getArray()[index]) {
			return true;
		} else {
			return false;
		}
	}
}
