/*
 * Holds one comment's text, depth, parent id and completion flag; it reports node type 8 and takes
 * part in chunking. mark() stores a position in this value that isEqualAt then compares with a
 * position in another comment's value.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * This class contains the meta-data of a comment node
 * 
 *  
 */
public class CommentMetaNode extends BaseMetaNode implements ChunkableNode {

	private CharArrayReference m_value;

	private boolean m_isCompleteB;
	private int m_mark;

	public CommentMetaNode() {
	}

	public CommentMetaNode(CharArrayReference value, int depth, UniqueId parentUniqueId, boolean isComplete) {
		super(depth, parentUniqueId);
		m_value = value;
		m_isCompleteB = isComplete;
	}

	public int getNodeType() {
		return 8;
	}

	public boolean isChunkableNode() {
		return true;
	}

	// public methods
	public CharArrayReference getValue() {
		return m_value;
	}

	public void setValue(CharArrayReference comment) {
		m_value = comment;
	}

	public boolean isComplete() { return m_isCompleteB; }

	public void setIsComplete(boolean isComplete)
	{
		this.m_isCompleteB = isComplete;
	}

	/**
	 * Both length and offset read from m_value, so a node built with the no-argument constructor
	 * needs setValue first.
	 */
	public int getLength() { return m_value.getLength(); }
	
	public int getOffset() { return m_value.getOffset(); }

	public void mark (int position) { m_mark = position; }
	
	public boolean isEqualAt(ChunkableNode node, int from) {
		boolean result = false;

        if (node != null && node.getNodeType() == 8) {
        	int myPos  = m_mark;
    		int myAttrPos  = from;
    		CommentMetaNode other = (CommentMetaNode)node;
        	CharArrayReference otherValue = other.getValue();
        	char[] ot = otherValue.getArray();
        	char[] mt = m_value.getArray();
        	// Indexes the backing arrays directly, m_mark in this value and from in the other,
        	// without adding either reference's offset. A null or non-comment node gives false.
        	result = (mt[myPos] == ot[myAttrPos]);
        }
		return result;
	}

}
