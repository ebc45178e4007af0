package com.drabenix.xml.types;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import com.drabenix.util.CharArrayReference;

/**
 * A value of xs:anyURI. Values compare as strings.
 */
public class XSAnyURI extends TypedValue {

	/** The ASCII characters that must be %-escaped before a URI reference is parsed. */
	private static final String EXCLUDED = " <>\"{}|\\^`";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Creates an empty value.
	 */
	XSAnyURI() {
		super(10);
	}

	/**
	 * Tells whether the text is an RFC 3986 URI reference once spaces, the other excluded
	 * ASCII characters and non-ASCII characters are %-escaped. A <code>%</code> must be
	 * followed by two hex digits, there can be only one <code>#</code>, and a scheme must be
	 * well formed.
	 *
	 * @param text	the text
	 * @return		true if the text is a valid xs:anyURI
	 */
	public static boolean validate(CharArrayReference text) {
		assert text != null : "XSAnyURI::validate(): text is null.";
		return isURIReference(text);
	}

	@Override
	int getFamily() {
		return 10;
	}

	@Override
	boolean parse(String lexical) {
		return isURIReference(lexical);
	}

	private static boolean isURIReference(CharSequence text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == 0x7F) {
				return false;
			}
			if (c >= 0x80) {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < n && Character.isLowSurrogate(text.charAt(end))) {
					end++;
				}
				escape(escaped, text.subSequence(i, end).toString());
				i = end - 1;
			}
			else if (EXCLUDED.indexOf(c) >= 0) {
				escape(escaped, String.valueOf(c));
			}
			else {
				escaped.append(c);
			}
		}
		try {
			new URI(escaped.toString());
			return true;
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	private static void escape(StringBuilder out, String chars) {
		for (byte b : chars.getBytes(StandardCharsets.UTF_8)) {
			out.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
	}
}
