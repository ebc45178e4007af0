package com.drabenix.xml.types;

/**
 * An XML data type, such as a schema simple type.
 */
public interface Type {

	/**
	 * Returns the id of the built-in type this type derives from, the id typed values of this
	 * type carry.
	 *
	 * @return	the basic type id
	 */
	int getBasicType();
}
