/*
 * Holds an element's qualified name, prefix, nil flag, attribute count and an untyped
 * node-definition slot, on top of the depth and parent id kept by the base class. It reports node
 * type 1, is never chunked, and treats a node at depth 0 as the document node.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * This class holds the meta data for element nodes
 * 
 *  
 */
public class ElementMetaNode extends BaseMetaNode {

	private QName m_qName;
	
	private boolean m_isNillB;

	private CharArrayReference m_prefixString;
	/**
	 * Starts at 0 in the full constructor; only setAttributeSize changes it, and nothing here
	 * counts attributes.
	 */
	private int m_numberOfAttributeChildren;
	
	/**
	 * Typed as Object, so a reader must cast whatever was stored back to its real type.
	 */
	private Object m_fetchedNodeDef;
	
	public ElementMetaNode() {
		super();
	} 

	public ElementMetaNode(QName qName, int depth, UniqueId parentUniqueId, CharArrayReference prefix, boolean isNill) {
		super(depth, parentUniqueId);
		m_qName = qName;
		m_prefixString = prefix;
		m_isNillB = isNill;
		m_numberOfAttributeChildren = 0;
	}

	public int getNodeType() {
		return 1;
	}

	public boolean isChunkableNode() {
		return false;
	}
	
    public int getAttributeSize()
    {
    	return m_numberOfAttributeChildren;
    }
    
    public QName getQName() {
        return m_qName;
    }
    
    public boolean isDocumentNode() {
        return (getDepth() == 0);
    } 
    
    public void setQName(QName qName)

    {
    	m_qName = qName;
    }

    public boolean isNill()
    {
    	return m_isNillB;
    }
    
    public void setIsNill(boolean isNill)
    {
    	this.m_isNillB = isNill;
    }

	public CharArrayReference getPrefix()
	{
		return m_prefixString;
	}
    
    public void setPrefix(CharArrayReference prefix)
    {
    	m_prefixString = prefix;
    }
    
    public void setAttributeSize(int size)
    {	
    		this.m_numberOfAttributeChildren = size;
    }

	/**
	 * @return node Definition for a node
	 */
	public Object getFetchedNodeDef(){
		return m_fetchedNodeDef;
	}
	
	public void setFetchedNodeDef (Object fetchedNodeDef) {
		this.m_fetchedNodeDef = fetchedNodeDef;
	}

}
