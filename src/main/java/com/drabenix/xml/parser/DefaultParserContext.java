package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.buffer.DefaultBufferAllocator;
import com.drabenix.util.xml.QNameTable;

/**
 * A parser context with its own name table, prefix mapping and buffer allocator, and an optional
 * base URI. Messages, options and reading come from AbstractParserContext.
 */
public class DefaultParserContext extends AbstractParserContext {

    private final QNameTable m_qNameTable;

    private final PrefixMapping m_prefixMapping;

    private final BufferAllocator m_bufferAllocator;

    private final String m_baseURI;

    /**
     * A context with a fresh name table and no base URI.
     */
    public DefaultParserContext() {
	this(new QNameTable(), null);
    }

    /**
     * A context sharing the given name table.
     *
     * @param qNameTable the name table; a fresh one is used when null.
     */
    public DefaultParserContext(QNameTable qNameTable) {
	this(qNameTable, null);
    }

    /**
     * A context with a fresh name table and the given base URI.
     *
     * @param baseURI the base URI, e.g. "file:///dir".
     */
    public DefaultParserContext(String baseURI) {
	this(new QNameTable(), baseURI);
    }

    private DefaultParserContext(QNameTable qNameTable, String baseURI) {
	m_qNameTable = qNameTable != null ? qNameTable : new QNameTable();
	m_prefixMapping = new PrefixMapping();
	m_bufferAllocator = new DefaultBufferAllocator();
	m_baseURI = baseURI;
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getNameTable()
     */
    public QNameTable getNameTable() {
	return m_qNameTable;
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getPrefixMapping()
     */
    public PrefixMapping getPrefixMapping() {
	return m_prefixMapping;
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getBufferAllocator()
     */
    public BufferAllocator getBufferAllocator() {
	return m_bufferAllocator;
    }

    /**
     * @return the base URI given to the constructor, or null.
     */
    @Override
    public CharArrayReference getBaseURI() {
	return m_baseURI != null ? new CharString(m_baseURI) : null;
    }
}
