package com.drabenix.util.xml;

/**
 * A built-in schema type, known by its basic type id.
 */
public interface SchemaType {

	/**
	 * Returns the basic type id, the index into {@link DataTypes#NAMES}.
	 *
	 * @return	the basic type id
	 */
	int getIntValue();
}
