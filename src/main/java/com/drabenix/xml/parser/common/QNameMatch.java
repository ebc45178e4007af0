package com.drabenix.xml.parser.common;

import com.drabenix.util.CharArrayReference;

/**
 * The parts of the last qualified name an XMLReader matched. The parts are views into the
 * reader's buffer and stay valid only until the next match.
 */
public class QNameMatch {

    private CharArrayReference m_prefix;

    private CharArrayReference m_localName;

    private CharArrayReference m_qName;

    /**
     * Records a match.
     *
     * @param prefix the prefix, or null when the name has no colon.
     * @param localName the local part.
     * @param qName the whole name.
     */
    public void associate(CharArrayReference prefix, CharArrayReference localName, CharArrayReference qName) {
	m_prefix = prefix;
	m_localName = localName;
	m_qName = qName;
    }

    /**
     * @return the prefix of the last match, or null.
     */
    public CharArrayReference getPrefix() {
	return m_prefix;
    }

    /**
     * @return the local part of the last match.
     */
    public CharArrayReference getLocalName() {
	return m_localName;
    }

    /**
     * @return the whole name of the last match.
     */
    public CharArrayReference getQName() {
	return m_qName;
    }
}
