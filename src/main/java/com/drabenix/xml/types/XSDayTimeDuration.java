package com.drabenix.xml.types;

import java.math.BigDecimal;

/**
 * A value of xs:dayTimeDuration: days, hours, minutes and seconds, fully ordered.
 */
public class XSDayTimeDuration extends XSDuration {

	/**
	 * Creates an empty value.
	 */
	XSDayTimeDuration() {
		super(16);
	}

	/**
	 * Sets the value to a number of milliseconds and writes its canonical text, as "PT0S",
	 * "-PT5H" or "PT5H30M".
	 *
	 * @param millis	the milliseconds, signed
	 */
	public void attachLong(long millis) {
		attachSeconds(BigDecimal.valueOf(millis, 3));
	}
}
