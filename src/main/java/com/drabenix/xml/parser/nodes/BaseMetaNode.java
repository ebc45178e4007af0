package com.drabenix.xml.parser.nodes;

import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.UniqueId;

/**
 * Abstract class which will form the base for all the nodes created
 * 
 */
public abstract class BaseMetaNode {

	/**
	 * Depth to start with Start Document
	 */
	public static int BEFORE_ROOT_NODE = -1;

	/**
	 * UniqueID for the node
	 */
	private UniqueId m_uniqueId;

	/**
	 * Node id of the node.
	 */
	private int m_nodeId;

	/**
	 * This initial value is always replaced, since both constructors assign the depth.
	 */
	private int m_depth = BEFORE_ROOT_NODE;

	private TypeAnnotation m_typeAnnotation;
	
	

	/**
	 * Holds the definition of the parent node in the current document
	 * context.
	 */
	protected Object m_parentNodeDefinitionInCurrentContext;

	/**
	 * Depth -1, the same as BEFORE_ROOT_NODE, and no unique id.
	 */
	public BaseMetaNode() {
		this(-1, null);
	}

	public BaseMetaNode(int depth, UniqueId id) {
		m_depth = depth;
		m_uniqueId = id;
	}

	/**
	 * Get the type of this node
	 * 
	 */
	public abstract int getNodeType();

	/**
	 * Can this node be divided into chuck pieces
	 * 
	 * @return boolean
	 */
	public abstract boolean isChunkableNode();

	/**
	 * Indicates if the node is complete or partial<br>
	 * Default is true: update if false in your node implementation
	 * 
	 */
	public boolean isComplete() {
		// Nodes that can hold partial content override this with their own flag.
		return true;
	}

	/**
	 * Returns Type annotation associated for this node
	 * 
	 * @return type annotation for this node
	 */
	public TypeAnnotation getTypeAnnotation() {
		return m_typeAnnotation;
	}

	/**
	 * Sets Type annotation associated for this node
	 * 
	 * @param typeAnnotation
	 *            type annotation for this node
	 */
	public void setTypeAnnotation(TypeAnnotation typeAnnotation) {
		m_typeAnnotation = typeAnnotation;
	}

	/**
	 * setDepth
	 * 
	 * @param depth
	 *            The depth to set in the tree.
	 */
	public void setDepth(int depth) {
		m_depth = depth;
	}

	/**
	 * getDepth
	 * 
	 * @return Returns the depth of this mode in the tree
	 */
	public int getDepth() {
		return m_depth;
	}

	/**
	 * getter unique ID
	 * 
	 * @return Unique ID
	 */
	public UniqueId getUniqueId() {
		return m_uniqueId;
	}

	/**
	 * setter for unique ID
	 * 
	 * @param uniqueId
	 */
	public void setUniqueId(UniqueId uniqueId) {
		m_uniqueId = uniqueId;
	}

	/**
	 * @return Returns the NodeID.
	 */
	public int getNodeId() {
		return m_nodeId;
	}

	/**
	 * @param nodeId
	 *            The NodeID to set.
	 */
	public void setNodeId(int nodeId) {
		m_nodeId = nodeId;
	}

	/**
	 * Store the parent node's definition reference.
	 * 
	 * @param resourceDefinition
	 *            parent node's definition
	 */
	public void setParentNodeDefinitionInCurrentContext(
			Object resourceDefinition) {
		m_parentNodeDefinitionInCurrentContext = resourceDefinition;
	}

	/**
	 * Returns the parent node's definition reference.
	 * 
	 * @return parent node's definition
	 */
	public Object getParentNodeDefinitionInCurrentContext() {
		return m_parentNodeDefinitionInCurrentContext;
	}

	/**
	 * Returns fetched node definition for current meta node
	 */
	public Object getFetchedNodeDef() {
		// By default this is the parent's definition. Attribute and binary nodes override it to
		// return their own field.
		return m_parentNodeDefinitionInCurrentContext;
	}
}
