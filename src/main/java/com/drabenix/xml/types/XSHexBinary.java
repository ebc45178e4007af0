/*
 * Holds an xs:hexBinary value as its trimmed text in upper case; parse accepts only an even count
 * of hex digits, and values compare by that canonical text.
 */
package com.drabenix.xml.types;

import java.util.Locale;

/**
 * A value of xs:hexBinary. Upper and lower case digits give the same octets.
 */
final class XSHexBinary extends TypedValue {

	private String m_canonical;

	XSHexBinary() {
		super(28);
	}

	@Override
	int getFamily() {
		return 28;
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		if ((s.length() & 1) != 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// The check against 'f' stops Character.digit from also accepting non-ASCII digits and
			// letters.
			if (Character.digit(s.charAt(i), 16) < 0 || s.charAt(i) > 'f') {
				return false;
			}
		}
		// Upper case makes "0a" and "0A" the same canonical text, so they compare equal.
		m_canonical = s.toUpperCase(Locale.ROOT);
		return true;
	}

	@Override
	int compareValue(TypedValue other) {
		return m_canonical.compareTo(((XSHexBinary) other).m_canonical);
	}

	@Override
	String canonical() {
		return m_canonical;
	}
}
