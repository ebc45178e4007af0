package com.drabenix.xml.types;

/**
 * A value of xs:QName.
 */
public class XSQName extends AbstractQualifiedType {

	/**
	 * Creates an empty value.
	 */
	XSQName() {
		super(46);
	}
}
