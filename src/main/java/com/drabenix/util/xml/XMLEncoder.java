package com.drabenix.util.xml;

import java.io.IOException;
import java.io.Writer;

import com.drabenix.util.CharArrayReference;

/**
 * Writes text escaped for the place in an XML document it goes to. The callers write the
 * surrounding delimiters (quotes, comment and CDATA markers) themselves. A null text writes
 * nothing.
 */
public final class XMLEncoder {

	/** No limit: every character is written as it is unless the syntax needs a reference. */
	private static final int NO_LIMIT = Integer.MAX_VALUE;

	private XMLEncoder() {
	}

	/**
	 * Writes element content: <code>&amp;</code> and <code>&lt;</code> become references, and
	 * <code>&gt;</code> too when encodeGT is set or when it follows <code>]]</code>.
	 *
	 * @param w			the writer
	 * @param text		the text
	 * @param encodeGT	true to escape every <code>&gt;</code>
	 * @throws IOException	if the writer fails
	 */
	public static void encodeXMLValue(Writer w, CharArrayReference text, boolean encodeGT)
			throws IOException {
		encodeXMLValue(w, text, encodeGT, NO_LIMIT);
	}

	/**
	 * Writes element content like {@link #encodeXMLValue(Writer, CharArrayReference, boolean)};
	 * characters above characterMax become numeric character references.
	 *
	 * @param w				the writer
	 * @param text			the text
	 * @param encodeGT		true to escape every <code>&gt;</code>
	 * @param characterMax	the highest code point written as it is
	 * @throws IOException	if the writer fails
	 */
	public static void encodeXMLValue(Writer w, CharArrayReference text, boolean encodeGT,
			int characterMax) throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				w.write("&amp;");
				break;
			case '<':
				w.write("&lt;");
				break;
			case '>':
				if (encodeGT || (i >= 2 && text.charAt(i - 1) == ']' && text.charAt(i - 2) == ']')) {
					w.write("&gt;");
				}
				else {
					w.write(c);
				}
				break;
			default:
				i = writeChar(w, text, i, characterMax);
				break;
			}
		}
	}

	/**
	 * Writes an attribute value that goes between double quotes.
	 *
	 * @param w		the writer
	 * @param text	the value
	 * @throws IOException	if the writer fails
	 */
	public static void encodeDoubleQuote(Writer w, CharArrayReference text) throws IOException {
		encodeAttribute(w, text, '"', NO_LIMIT);
	}

	/**
	 * Writes an attribute value that goes between double quotes.
	 *
	 * @param w		the writer
	 * @param text	the value
	 * @throws IOException	if the writer fails
	 */
	public static void encodeDoubleQuote(Writer w, String text) throws IOException {
		encodeAttribute(w, text, '"', NO_LIMIT);
	}

	/**
	 * Writes an attribute value that goes between double quotes; characters above
	 * characterMax become numeric character references.
	 *
	 * @param w				the writer
	 * @param text			the value
	 * @param characterMax	the highest code point written as it is
	 * @throws IOException	if the writer fails
	 */
	public static void encodeDoubleQuote(Writer w, String text, int characterMax) throws IOException {
		encodeAttribute(w, text, '"', characterMax);
	}

	/**
	 * Writes an attribute value that goes between single quotes.
	 *
	 * @param w		the writer
	 * @param text	the value
	 * @throws IOException	if the writer fails
	 */
	public static void encodeSingleQuote(Writer w, CharArrayReference text) throws IOException {
		encodeAttribute(w, text, '\'', NO_LIMIT);
	}

	/**
	 * Writes the content of a CDATA section. A <code>]]&gt;</code> inside is split over two
	 * sections.
	 *
	 * @param w		the writer
	 * @param text	the content
	 * @throws IOException	if the writer fails
	 */
	public static void encodeCDATASection(Writer w, CharArrayReference text) throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			if (c == '>' && i >= 2 && text.charAt(i - 1) == ']' && text.charAt(i - 2) == ']') {
				w.write("]]><![CDATA[>");
			}
			else {
				w.write(c);
			}
		}
	}

	/**
	 * Writes the content of a comment: <code>--</code> becomes <code>- -</code>, and a
	 * space follows a trailing <code>-</code>.
	 *
	 * @param w		the writer
	 * @param text	the content
	 * @throws IOException	if the writer fails
	 */
	public static void encodeComment(Writer w, CharArrayReference text) throws IOException {
		if (text == null) {
			return;
		}
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			w.write(c);
			if (c == '-' && (i + 1 == n || text.charAt(i + 1) == '-')) {
				w.write(' ');
			}
		}
	}

	/**
	 * Writes the data of a processing instruction: <code>?&gt;</code> becomes
	 * <code>? &gt;</code>.
	 *
	 * @param w		the writer
	 * @param text	the data
	 * @throws IOException	if the writer fails
	 */
	public static void encodeProcessingInstruction(Writer w, CharArrayReference text) throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			w.write(c);
			if (c == '?' && i + 1 < n && text.charAt(i + 1) == '>') {
				w.write(' ');
			}
		}
	}

	/**
	 * Escapes <code>&amp; &lt;</code> and the quote, and writes TAB, LF and CR as references
	 * so that attribute normalization keeps them.
	 */
	private static void encodeAttribute(Writer w, CharSequence text, char quote, int characterMax)
			throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0, n = text.length(); i < n; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				w.write("&amp;");
				break;
			case '<':
				w.write("&lt;");
				break;
			case '"':
				w.write(quote == '"' ? "&quot;" : "\"");
				break;
			case '\'':
				w.write(quote == '\'' ? "&apos;" : "'");
				break;
			case '\t':
				w.write("&#9;");
				break;
			case '\n':
				w.write("&#10;");
				break;
			case '\r':
				w.write("&#13;");
				break;
			default:
				i = writeChar(w, text, i, characterMax);
				break;
			}
		}
	}

	/**
	 * Writes the char at index i, or a character reference for its code point when that is
	 * above characterMax. A surrogate pair gives one reference.
	 *
	 * @return	the index of the last char used
	 */
	private static int writeChar(Writer w, CharSequence text, int i, int characterMax) throws IOException {
		char c = text.charAt(i);
		if (c <= characterMax) {
			w.write(c);
			return i;
		}
		int codePoint = c;
		if (Character.isHighSurrogate(c) && i + 1 < text.length()
				&& Character.isLowSurrogate(text.charAt(i + 1))) {
			codePoint = Character.toCodePoint(c, text.charAt(++i));
		}
		w.write("&#");
		w.write(Integer.toString(codePoint));
		w.write(';');
		return i;
	}
}
