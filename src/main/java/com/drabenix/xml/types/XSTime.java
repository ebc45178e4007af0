package com.drabenix.xml.types;

/**
 * A value of xs:time: <code>hh:mm:ss[.fff]</code> with an optional timezone.
 */
public class XSTime extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSTime() {
		super(49, TIME);
	}
}
