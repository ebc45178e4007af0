package com.drabenix.xml.types;

/**
 * A value of xs:float, held at float precision.
 */
public class XSFloat extends FloatingPointValue {

	/**
	 * Creates an empty value.
	 */
	XSFloat() {
		super(22);
	}

	/**
	 * Checks the attached text against the lexical form of xs:float: an optional sign,
	 * digits with an optional point, an optional exponent, or INF, -INF or NaN.
	 *
	 * @return	true if the text is a valid xs:float
	 */
	public boolean validate() {
		return isValid();
	}

	@Override
	double round(double value) {
		return (float) value;
	}

	@Override
	String shortest(double value) {
		return Float.toString((float) value);
	}
}
