package com.drabenix.xml.types;

/**
 * A value of xs:NOTATION.
 */
public class XSNotation extends AbstractQualifiedType {

	/**
	 * Creates an empty value.
	 */
	XSNotation() {
		super(44);
	}
}
