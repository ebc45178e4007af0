/*
 * Wraps a text slice as a chunkable node of type 3 with a completeness flag, and compares single
 * characters with another text node at a marked index.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

/**
 *	Text meta node.  Represents the text inside XML
 *	tags or CDATA constructs.
 *
 */
public class TextMetaNode
	extends CastableMetaNode
	implements ChunkableNode
{
	/////////////////////
	// Member vars
	private CharArrayReference m_value;
	private boolean m_isCompleteB;
	/**
	 * Index into m_value's array that isEqualAt reads; 0 until mark is called.
	 */
	private int m_mark;
	
	/////////////////////
	// Methods
	
	public TextMetaNode() {
		super();
	}
	
	public TextMetaNode( CharArrayReference value, int depth, UniqueId uniqueId, boolean isComplete ) {
		super( depth, uniqueId );
		m_value = value;
		m_isCompleteB = isComplete;
	}
	
	public int getNodeType() {
		return 3;
	}
	
	public boolean isChunkableNode() {
		return true;
	}
	
	public CharArrayReference getValue() {
		return m_value;
	}
	public void setValue( CharArrayReference value ) {
		m_value = value;
	}
	public boolean isComplete() {
		return m_isCompleteB;
	}
	
	public void setIsComplete( boolean isCompleteB ) {
		m_isCompleteB = isCompleteB;
	}
	
	public int getLength() {
		return m_value.getLength();
	}
	
	public int getOffset() {
		return m_value.getOffset();
	}
	
	public void mark( int offset ) {
		m_mark = offset;
	}
	
	public boolean isEqualAt( ChunkableNode node, int offset ) {
		if( node != null && node.getNodeType() == 3 ) {
			TextMetaNode textNode = (TextMetaNode)node;
			// Both indexes go straight into getArray(), with no getOffset() added; a null node or
			// one of another type counts as unequal.
			return m_value.getArray()[m_mark] == textNode.getValue().getArray()[offset];
		}
		
		return false;
	}
}
