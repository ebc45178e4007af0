package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;

/**
 * Reads the replacement text of an entity that is parsed as markup, on top of the reader that
 * met the reference. It returns -1 at the end of the text; the parser then pops back to the
 * wrapped reader. Positions are those of the wrapped reader, i.e. of the reference.
 */
public class EntityReader extends XMLReader {

    private final XMLReader m_wrapped;

    private boolean m_hasReturnedEnd;

    /**
     * @param wrapped the reader that met the reference.
     * @param bufferSize the size of the match buffer.
     */
    public EntityReader(XMLReader wrapped, int bufferSize) {
	super(bufferSize);

	assert wrapped != null : "EntityReader(): wrapped is null.";

	m_wrapped = wrapped;
    }

    /**
     * @return the wrapped reader.
     */
    @Override
    public XMLReader getReader() {
	return m_wrapped;
    }

    /**
     * Nothing to prime; the text comes from replace().
     *
     * @see com.drabenix.xml.parser.io.XMLReader#begin()
     */
    @Override
    public void begin() {
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#next()
     */
    @Override
    public int next() throws TLException {
	while (m_isInEntity) {
	    if (m_entityIterator.hasNext()) {
		m_hasReturnedEnd = false;
		return m_entityIterator.next();
	    }
	    if (!unwindEntity())
		break;
	}

	m_hasReturnedEnd = true;
	return -1;
    }

    /**
     * @return -1; there is nothing beyond the replacement text.
     */
    @Override
    protected int peekImpl(int offset) {
	return -1;
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#skip(int)
     */
    @Override
    public void skip(int codepoints) throws TLException {
	for (int i = 0; i < codepoints; ++i)
	    next();
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#backup()
     */
    @Override
    public void backup() {
	if (m_hasReturnedEnd)
	    m_hasReturnedEnd = false;
	else if (m_entityIterator != null)
	    m_entityIterator.backup();
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#bumpLineNumber()
     */
    @Override
    public void bumpLineNumber() {
	m_wrapped.bumpLineNumber();
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#getLineNumber()
     */
    @Override
    public int getLineNumber() {
	return m_wrapped.getLineNumber();
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#getLineOffset()
     */
    @Override
    public int getLineOffset() {
	return m_wrapped.getLineOffset();
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#end()
     */
    @Override
    public void end() {
	m_wrapped.end();
    }
}
