package com.drabenix.xml.types;

/**
 * A value of xs:gYear: <code>YYYY</code> with an optional timezone.
 */
public class XSGYear extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSGYear() {
		super(26, YEAR);
	}
}
