package com.drabenix.xml.types;

/**
 * A value of xs:gDay: <code>---DD</code> with an optional timezone.
 */
public class XSGDay extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSGDay() {
		super(23, DAY);
	}
}
