package com.drabenix.validation;

import com.drabenix.util.CharString;

/**
 * Constants of the XML Schema instance namespace.
 */
public final class XSI {

	/**
	 * The XML Schema instance namespace URI.
	 */
	public static final CharString URI = ValidationDocument.XSI_URI;

	private XSI() {
	}
}
