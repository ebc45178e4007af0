package com.drabenix.xml.types;

/**
 * A value of xs:ID. It equals an xs:IDREF value with the same token.
 */
public class XSId extends TypedValue {

	/**
	 * Creates an empty value.
	 */
	XSId() {
		super(29);
	}
}
