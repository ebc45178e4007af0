package com.drabenix.xml.types;

import java.util.Arrays;
import java.util.Base64;

/**
 * A value of xs:base64Binary. Values are equal when they decode to the same octets.
 */
public class XSBase64Binary extends TypedValue {

	private byte[] m_octets;

	/**
	 * Creates an empty value.
	 */
	XSBase64Binary() {
		super(11);
	}

	/**
	 * Returns the number of octets the text encodes: four characters carry three octets, less
	 * one for each <code>=</code> of padding. Whitespace does not count.
	 *
	 * @return	the octet count
	 */
	public int getComputedLength() {
		int characters = 0;
		int padding = 0;
		for (int i = 0, n = length(); i < n; i++) {
			char c = charAt(i);
			if (!isWhitespace(c)) {
				characters++;
				if (c == '=') {
					padding++;
				}
			}
		}
		return characters * 3 / 4 - padding;
	}

	@Override
	int getFamily() {
		return 11;
	}

	/**
	 * Accepts groups of four characters of the base64 alphabet, whitespace between them, and
	 * one or two <code>=</code> of padding at the end whose preceding character carries no
	 * unused bits.
	 */
	@Override
	boolean parse(String lexical) {
		StringBuilder compact = new StringBuilder(lexical.length());
		for (int i = 0; i < lexical.length(); i++) {
			char c = lexical.charAt(i);
			if (!isWhitespace(c)) {
				compact.append(c);
			}
		}
		int n = compact.length();
		if ((n & 3) != 0) {
			return false;
		}
		int padding = (n > 0 && compact.charAt(n - 1) == '=') ? ((compact.charAt(n - 2) == '=') ? 2 : 1) : 0;
		if (padding > 0) {
			String allowed = (padding == 2) ? "AQgw" : "AEIMQUYcgkosw048";
			if (allowed.indexOf(compact.charAt(n - padding - 1)) < 0) {
				return false;
			}
		}
		try {
			m_octets = Base64.getDecoder().decode(compact.toString());
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	@Override
	int compareValue(TypedValue other) {
		return Arrays.compareUnsigned(m_octets, ((XSBase64Binary) other).m_octets);
	}

	@Override
	String canonical() {
		return Base64.getEncoder().encodeToString(m_octets);
	}

	@Override
	int valueHash() {
		return Arrays.hashCode(m_octets);
	}
}
