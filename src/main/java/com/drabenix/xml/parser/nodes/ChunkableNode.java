package com.drabenix.xml.parser.nodes;

/**
 * This interface should be implemented by all nodes that are candidates for chunking.
 * A chunkable node is a node that may receive more than one GO per node.
 * 
 *  
 */
public interface ChunkableNode {

	/**
	 * @return the last state (true or false)
	 */
	public boolean isComplete();

	/**
	 * Remembers a position in this node's value.
	 * @param position 
	 */
	public void mark (int position);

	/**
	 * Compares the character at the marked position with the other node's character at the given position.
	 */
	public boolean isEqualAt(ChunkableNode node, int position);

	/**
	 * @return the offset of the value
	 */
	public int getOffset();

	/**
	 * @return the length of the value
	 */
	public int getLength();

	/**
	 * @return the type of the node
	 */
	public int getNodeType();

}
