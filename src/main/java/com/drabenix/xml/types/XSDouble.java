package com.drabenix.xml.types;

/**
 * A value of xs:double.
 */
public class XSDouble extends FloatingPointValue {

	/**
	 * Creates an empty value.
	 */
	XSDouble() {
		super(18);
	}

	/**
	 * Checks the attached text against the lexical form of xs:double: an optional sign,
	 * digits with an optional point, an optional exponent, or INF, -INF or NaN.
	 *
	 * @return	true if the text is a valid xs:double
	 */
	public boolean validate() {
		return isValid();
	}

	@Override
	double round(double value) {
		return value;
	}

	@Override
	String shortest(double value) {
		return Double.toString(value);
	}
}
