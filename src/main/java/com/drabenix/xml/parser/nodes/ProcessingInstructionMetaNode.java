/*
 * Holds a processing instruction's target, the whitespace after the target, its value and a
 * completion flag. It reports node type 7 and takes part in chunking. Constructors without
 * explicit whitespace use a single space. mark() records a position in this value that isEqualAt
 * compares with a position in another processing instruction's value.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * This class holds all the meta-data for a processing instruction node
 * 
 *  
 */
public class ProcessingInstructionMetaNode extends BaseMetaNode implements ChunkableNode {

	private CharArrayReference m_target;
	private CharArrayReference m_value;
	/**
	 * Both shorter constructors set this to one space, so an instruction built from only a target
	 * and a value gets a single separating space.
	 */
	private CharArrayReference m_whiteSpace;

	private boolean m_isCompleteB;
	private int m_mark;

	public ProcessingInstructionMetaNode() {
		super();
		m_whiteSpace = new CharString(" ");
	}

	public ProcessingInstructionMetaNode(CharArrayReference target, CharArrayReference value, int depth, UniqueId parentUniqueId, boolean isComplete) {
		this(target,new CharString(" "),value, depth, parentUniqueId, isComplete);
	}
	
	public ProcessingInstructionMetaNode(CharArrayReference target, CharArrayReference whiteSpace, CharArrayReference value, int depth, UniqueId parentUniqueId, boolean isComplete) {
		super(depth, parentUniqueId);
		m_target = target;
		m_whiteSpace = whiteSpace;
		m_value = value;
		m_isCompleteB = isComplete;
	}
	
	public int getNodeType() {
		return 7;
	}

	public boolean isChunkableNode() {
		return true;
	}
		
	public CharArrayReference getTarget() {
		return m_target;
	}

	public void setTarget(CharArrayReference targetString)
	{
		m_target = targetString;
	}

	public CharArrayReference getWhiteSpace() {
		return m_whiteSpace;
	}

	public void setWhiteSpace(CharArrayReference whiteSpace)
	{
		m_whiteSpace = whiteSpace;
	}

	public CharArrayReference getValue() {
		return m_value;
	}

	public void setValue(CharArrayReference value)
	{
		m_value = value;
	}

	public boolean isComplete() {
		return m_isCompleteB;
	}

	public void setIsComplete(boolean isComplete)
	{
		this.m_isCompleteB = isComplete;
	}

	/**
	 * Both length and offset delegate to m_value, so a node made with the no-argument constructor
	 * needs setValue before either is called.
	 */
	public int getLength() { return m_value.getLength(); }
	
	public int getOffset() { return m_value.getOffset(); }

	public void mark (int position) { m_mark = position; }
	
	public boolean isEqualAt(ChunkableNode node, int from) {
		boolean result = false;

        if (node != null && node.getNodeType() == 7) {
        	int myPos  = m_mark;
    		int myAttrPos  = from;
    		ProcessingInstructionMetaNode other = (ProcessingInstructionMetaNode)node;
        	CharArrayReference otherValue = other.getValue();
        	char[] ot = otherValue.getArray();
        	char[] mt = m_value.getArray();
        	// Indexes the backing arrays directly, m_mark in this value and from in the other. A
        	// null node, or any node that is not type 7, gives false without reading either array.
        	result = (mt[myPos] == ot[myAttrPos]);
        }
		return result;
	}

}
