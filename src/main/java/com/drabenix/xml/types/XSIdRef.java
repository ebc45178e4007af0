package com.drabenix.xml.types;

/**
 * A value of xs:IDREF. It equals an xs:ID value with the same token.
 */
public class XSIdRef extends TypedValue {

	/**
	 * Creates an empty IDREF.
	 */
	public XSIdRef() {
		super(30);
	}
}
