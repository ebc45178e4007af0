package com.drabenix.xml.types;

/**
 * A value of xs:gMonth: <code>--MM</code> with an optional timezone. It is also the base of
 * the xs:gMonthDay value.
 */
public class XSGMonth extends XSDate {

	/**
	 * Creates an empty value.
	 */
	XSGMonth() {
		this(24, MONTH);
	}

	/**
	 * Creates an empty value of a type with a month.
	 *
	 * @param typeId	the type id
	 * @param fields	the fields the type uses
	 */
	XSGMonth(int typeId, int fields) {
		super(typeId, fields);
	}
}
