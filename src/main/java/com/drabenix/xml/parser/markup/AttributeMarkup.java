package com.drabenix.xml.parser.markup;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Records the whitespace around an attribute's name and equals sign, and the quote character used
 * for its value.
 */
public class AttributeMarkup {
	// preallocated spaces
	public static final CharArrayReference SPACE = new CharString(" ");

	// quote type that is default
	private char m_quoteType = '\'';
	// white spaces before the attribute name
	private CharArrayReference m_whiteSpaceBeforeName;
	// white spaces before the equals in the attribute
	private CharArrayReference m_whiteSpaceBeforeEquals;
	// white spaces after the equals in the attribute
	private CharArrayReference m_whiteSpaceAfterEquals;

	/**
	 * Defaults to one space before the name, no whitespace around the equals sign, and the single
	 * quote set on the field.
	 */
	public AttributeMarkup() {
		m_whiteSpaceBeforeName = SPACE;
		m_whiteSpaceBeforeEquals = CharArrayReference.NULL_REFERENCE;
		m_whiteSpaceAfterEquals = CharArrayReference.NULL_REFERENCE;
	}

	/**
	 * The quote type is stored as given, without the check that setQuoteType makes.
	 */
	public AttributeMarkup(char quoteType,
			CharArrayReference whiteSpaceBeforeName,
			CharArrayReference whiteSpaceBeforeEquals,
			CharArrayReference whiteSpaceAfterEquals) {
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
		m_quoteType = quoteType;
		m_whiteSpaceBeforeEquals = whiteSpaceBeforeEquals;
		m_whiteSpaceAfterEquals = whiteSpaceAfterEquals;
	}

	// Start
	// getter and setters for white space before name
	final public CharArrayReference getWhiteSpaceBeforeName() {
		return m_whiteSpaceBeforeName;
	}

	final public void setWhiteSpaceBeforeName(
			CharArrayReference whiteSpaceBeforeName) {
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
	}

	// End

	// Start
	// getter and setters for white space before equals
	final public CharArrayReference getWhiteSpaceBeforeEquals() {
		return m_whiteSpaceBeforeEquals;
	}

	final public void setWhiteSpaceBeforeEquals(
			CharArrayReference whiteSpaceBeforeEquals) {
		m_whiteSpaceBeforeEquals = whiteSpaceBeforeEquals;
	}

	// End

	// Start
	// getter and setters for white space after equals
	final public CharArrayReference getWhiteSpaceAfterEquals() {
		return m_whiteSpaceAfterEquals;
	}

	final public void setWhiteSpaceAfterEquals(
			CharArrayReference whiteSpaceAfterEquals) {
		m_whiteSpaceAfterEquals = whiteSpaceAfterEquals;
	}

	// End

	// Start
	// getter and setters for quote type
	public static char getQuoteType(AttributeMarkup markup) {
		// With no markup a double quote is returned, although new markup defaults to a single
		// quote.
		return (markup != null) ? markup.getQuoteType() : '"';
	}

	final public char getQuoteType() {
		return m_quoteType;
	}

	final public void setQuoteType(char quoteType) {
		// Only ' or " is allowed, and this check runs only when assertions are enabled.
		assert (quoteType == '\'' || quoteType == '"');
		m_quoteType = quoteType;

	}
	// End

}
