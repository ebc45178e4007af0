package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.TypeAnnotation;

/**
 * This interface is used for meta nodes that based on charater 
 * ( it can be a chunkable node such as PCDATA and chars that needs to be marked 
 * 	  or can be a atomic value text node such as @att or integer.
 *		
 * It also provides/overrides the getValue() methods for both types.
 * 
 *  
 */
public interface CharacterBasedMetaNode {

	/**
	 * @return the character reference
	 */
	public abstract CharArrayReference getValue();

	/**
	 * @return true if it is the last chunk; 
	 * 		   false otherwise
	 */
	public abstract boolean isComplete();

	/**
	 * @return the typeAnnotation.
	 */
	public abstract TypeAnnotation getTypeAnnotation();

}
