package com.drabenix.xml.types;

/**
 * The value of a string-like type that needs no class of its own: the ur-types, string and
 * the types derived from it, ENTITY, and the XPath types. The type id is given at creation.
 */
final class XSString extends TypedValue {

	XSString(int typeId) {
		super(typeId);
	}
}
