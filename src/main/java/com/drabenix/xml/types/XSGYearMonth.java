package com.drabenix.xml.types;

/**
 * A value of xs:gYearMonth: <code>YYYY-MM</code> with an optional timezone.
 */
public class XSGYearMonth extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSGYearMonth() {
		super(27, YEAR | MONTH);
	}
}
