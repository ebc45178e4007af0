package com.drabenix.xml.types;

/**
 * A value of xs:dateTime: <code>YYYY-MM-DDThh:mm:ss[.fff]</code> with an optional timezone.
 */
public class XSDateTime extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSDateTime() {
		super(15, YEAR | MONTH | DAY | TIME);
	}
}
