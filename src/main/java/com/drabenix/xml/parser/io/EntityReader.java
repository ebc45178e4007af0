package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;

/**
 * Reads the replacement text of an entity that is parsed as markup, on top of the reader that
 * met the reference. It returns -1 at the end of the text; the parser then pops back to the
 * wrapped reader. Positions are those of the wrapped reader, i.e. of the reference.
 * <p>
 * Once adopt() is called, the text is read as plain input rather than as an entity, so the
 * references inside it are expanded like those of the document.
 */
public class EntityReader extends XMLReader {

    private final XMLReader m_wrapped;

    private boolean m_hasReturnedEnd;

    /** The replacement text once adopted, else null. */
    private CharacterIterator m_text;

    /** The entity whose text was adopted. */
    private Entity m_adopted;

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
     * Takes over the replacement text that replace() set up, so that the match methods read it as
     * input and expand the references in it. An entity that is already being read further down
     * is reported as recursive and ended at once.
     *
     * @param listener the receiver of the recursion error.
     * @throws TLException if the listener refuses the error.
     */
    public void adopt(ErrorListener listener) throws TLException {
	assert m_isInEntity && m_text == null : "EntityReader::adopt(): no entity to adopt.";

	for (XMLReader reader = m_wrapped; reader instanceof EntityReader; reader = reader.getReader()) {
	    Entity outer = ((EntityReader) reader).m_adopted;
	    if (outer == m_entity || (outer != null && outer.getName() != null && outer.getName().equals(m_entity.getName()))) {
		String name = String.valueOf(m_entity.getName());
		unwindEntity();
		listener.error(WellFormedException.recursiveEntity(name));
		return;
	    }
	}

	m_text = m_entityIterator;
	m_adopted = m_entity;
	m_entity = null;
	m_isInEntity = false;
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#next()
     */
    @Override
    public int next() throws TLException {
	if (m_text != null) {
	    if (m_text.hasNext()) {
		m_hasReturnedEnd = false;
		return m_text.next();
	    }
	    if (m_adopted != null) {
		// Ends the adopted entity as replace() began it.
		m_entity = m_adopted;
		m_isInEntity = true;
		m_adopted = null;
		unwindEntity();
	    }
	    m_hasReturnedEnd = true;
	    return -1;
	}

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
     * @return the adopted text ahead, or -1; there is nothing beyond the replacement text.
     */
    @Override
    protected int peekImpl(int offset) throws TLException {
	return m_text != null ? m_text.peek(offset) : -1;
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
	else if (m_text != null)
	    m_text.backup();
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
