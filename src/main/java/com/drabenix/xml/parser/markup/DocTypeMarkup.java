/*
 * Holds four whitespace runs for a DOCTYPE-style declaration as CharArrayReference values, each
 * with its own getter and setter. The no-argument constructor sets three of them to a shared
 * single space and the closing one to CharArrayReference.NULL_REFERENCE. clear() releases every
 * field that is still set and then nulls it, so it should be the last call made on an instance.
 */
package com.drabenix.xml.parser.markup;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class DocTypeMarkup {

	private CharArrayReference m_whiteSpaceBeforeName;
	private CharArrayReference m_whiteSpaceBeforeExternalId;
	private CharArrayReference m_whiteSpaceBeforeMarkup;
	private CharArrayReference m_whiteSpaceBeforeClosingTag;

	/**
	 * Created once per class, so every default-constructed instance points at this same object
	 * rather than at its own copy.
	 */
	private static final CharArrayReference DEFAULT_WHITESPACE = new CharString(
			" ");

	public DocTypeMarkup() {
		m_whiteSpaceBeforeName = DEFAULT_WHITESPACE;
		m_whiteSpaceBeforeExternalId = DEFAULT_WHITESPACE;
		m_whiteSpaceBeforeMarkup = DEFAULT_WHITESPACE;
		// Unlike the other three defaults, this one is empty instead of a single space.
		m_whiteSpaceBeforeClosingTag = CharArrayReference.NULL_REFERENCE;
	}

	/**
	 * Arguments are stored exactly as given, with no checks; a null here is allowed, and clear()
	 * skips it.
	 */
	public DocTypeMarkup(CharArrayReference whiteSpaceBeforeName,
			CharArrayReference whiteSpaceBeforeExternalId,
			CharArrayReference whiteSpaceBeforeMarkup,
			CharArrayReference whiteSpaceBeforeClosingTag) {
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
		m_whiteSpaceBeforeExternalId = whiteSpaceBeforeExternalId;
		m_whiteSpaceBeforeMarkup = whiteSpaceBeforeMarkup;
		m_whiteSpaceBeforeClosingTag = whiteSpaceBeforeClosingTag;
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

	public CharArrayReference getWhiteSpaceBeforeExternalId() {
		return m_whiteSpaceBeforeExternalId;
	}

	public void setWhiteSpaceBeforeExternalId(
			CharArrayReference whiteSpaceBeforeExternalId) {
		this.m_whiteSpaceBeforeExternalId = whiteSpaceBeforeExternalId;
	}

	/**
	 * The getter is spelled "Closingtag" with a lowercase t, unlike its setter, so callers must
	 * use that exact name.
	 */
	public CharArrayReference getWhiteSpaceBeforeClosingtag() {
		return m_whiteSpaceBeforeClosingTag;
	}

	public void setWhiteSpaceBeforeClosingTag(
			CharArrayReference whiteSpaceBeforeClosingTag) {
		this.m_whiteSpaceBeforeClosingTag = whiteSpaceBeforeClosingTag;
	}

	public CharArrayReference getWhiteSpaceBeforeMarkup() {
		return m_whiteSpaceBeforeMarkup;
	}

	public void setWhiteSpaceBeforeMarkup(
			CharArrayReference whiteSpaceBeforeMarkup) {
		this.m_whiteSpaceBeforeMarkup = whiteSpaceBeforeMarkup;
	}

	/**
	 * Releases each non-null field before setting it to null. Afterwards every getter returns
	 * null, and calling clear() again does nothing.
	 */
	public void clear() {
		if (m_whiteSpaceBeforeMarkup != null) {
			m_whiteSpaceBeforeMarkup.release();
			m_whiteSpaceBeforeMarkup = null;
		}
		if (m_whiteSpaceBeforeClosingTag != null) {
			m_whiteSpaceBeforeClosingTag.release();
			m_whiteSpaceBeforeClosingTag = null;
		}
		if (m_whiteSpaceBeforeExternalId != null) {
			m_whiteSpaceBeforeExternalId.release();
			m_whiteSpaceBeforeExternalId = null;
		}
		if (m_whiteSpaceBeforeName != null) {
			m_whiteSpaceBeforeName.release();
			m_whiteSpaceBeforeName = null;
		}
	}
}
