package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

/**
 *	White space meta node.  Represents white space found outside
 *	of XML tags.  Comparison is not done between white space
 *	meta nodes.
 *
 */
public class WhiteSpaceMetaNode
	extends BaseMetaNode
	implements CharacterBasedMetaNode
{
	/////////////////////
	// Member vars
	private CharArrayReference m_value;
	private boolean m_isCompleteB;
	
	/////////////////////
	// Methods
	
	public WhiteSpaceMetaNode() {
		super();
	}
	
	/**
	 * Value and completeness are stored as given. The no-argument constructor leaves the value
	 * null and isComplete false.
	 */
	public WhiteSpaceMetaNode( CharArrayReference value, int depth, UniqueId uniqueId, boolean isComplete ) {
		super( depth, uniqueId );
		m_value = value;
		m_isCompleteB = isComplete;
	}
	
	public int getNodeType() {
		return 19;
	}
	
	/**
	 * Not chunkable, so white space stays out of the character comparisons done on text nodes.
	 */
	public boolean isChunkableNode() {
		return false;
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
}
