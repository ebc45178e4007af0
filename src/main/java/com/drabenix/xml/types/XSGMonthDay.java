package com.drabenix.xml.types;

/**
 * A value of xs:gMonthDay: <code>--MM-DD</code> with an optional timezone.
 */
final class XSGMonthDay extends XSGMonth {

	XSGMonthDay() {
		super(25, MONTH | DAY);
	}
}
