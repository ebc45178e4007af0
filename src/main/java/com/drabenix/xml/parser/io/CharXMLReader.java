package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * An XMLReader over a character stream. It returns raw characters (the match methods of
 * XMLReader normalize line ends), keeps enough history for backup, and counts lines.
 */
final class CharXMLReader extends XMLReader {

    /** Characters kept before the read position when the buffer is refilled. */
    private static final int HISTORY = 128;

    /** The initial size of the input buffer. */
    private static final int INPUT_SIZE = 8192;

    /** Line starts kept for backing up over line ends. */
    private static final int LINE_HISTORY = 16;

    private final Reader m_reader;

    private char[] m_input;

    private int m_position;

    private int m_limit;

    private boolean m_isExhausted;

    private boolean m_hasReturnedEnd;

    private int m_consumed;

    private int m_lineNumber;

    private int m_lineStart;

    private final int[] m_lineStarts;

    private int m_lineStartCount;

    /**
     * @param reader the character stream.
     * @param bufferSize the size of the match buffer.
     */
    CharXMLReader(Reader reader, int bufferSize) {
	super(bufferSize);

	assert reader != null : "CharXMLReader(): reader is null.";

	m_reader = reader;
	m_input = new char[INPUT_SIZE];
	m_lineNumber = 1;
	m_lineStarts = new int[LINE_HISTORY];
    }

    /**
     * Primes the buffer.
     *
     * @see com.drabenix.xml.parser.io.XMLReader#begin()
     */
    @Override
    public void begin() throws IOException {
	fill(0);
    }

    /**
     * Makes the character count chars past the read position available, if the stream has it.
     */
    private boolean fill(int count) throws IOException {
	while (m_position + count >= m_limit) {
	    if (m_isExhausted)
		return false;

	    int keepFrom = Math.max(0, m_position - HISTORY);
	    if (keepFrom > 0) {
		System.arraycopy(m_input, keepFrom, m_input, 0, m_limit - keepFrom);
		m_position -= keepFrom;
		m_limit -= keepFrom;
	    }
	    if (m_limit == m_input.length)
		m_input = Arrays.copyOf(m_input, m_input.length * 2);

	    int read = m_reader.read(m_input, m_limit, m_input.length - m_limit);
	    if (read < 0)
		m_isExhausted = true;
	    else
		m_limit += read;
	}
	return true;
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#next()
     */
    @Override
    public int next() throws IOException, TLException {
	while (m_isInEntity && m_entity != null && m_entity.isIncludedAsMarkup()) {
	    if (m_entityIterator.hasNext())
		return m_entityIterator.next();
	    unwindEntity();
	}

	if (!fill(0)) {
	    m_hasReturnedEnd = true;
	    return -1;
	}

	m_hasReturnedEnd = false;
	char c = m_input[m_position++];
	++m_consumed;
	if (c == '\n' || (c == '\r' && fill(0) && m_input[m_position] != '\n'))
	    newLine();

	return c;
    }

    private void newLine() {
	m_lineStarts[m_lineStartCount++ % LINE_HISTORY] = m_lineStart;
	++m_lineNumber;
	m_lineStart = m_consumed;
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#peekImpl(int)
     */
    @Override
    protected int peekImpl(int offset) throws IOException {
	return fill(offset) ? m_input[m_position + offset] : -1;
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#skip(int)
     */
    @Override
    public void skip(int codepoints) throws IOException, TLException {
	for (int i = 0; i < codepoints; ++i)
	    next();
    }

    /**
     * Right after next() returned -1 this only undoes that end of input.
     *
     * @see com.drabenix.xml.parser.io.XMLReader#backup()
     */
    @Override
    public void backup() {
	if (m_isInEntity && m_entity != null && m_entity.isIncludedAsMarkup()) {
	    m_entityIterator.backup();
	    return;
	}

	if (m_hasReturnedEnd) {
	    m_hasReturnedEnd = false;
	    return;
	}

	assert m_position > 0 : "CharXMLReader::backup(): no history.";

	--m_position;
	--m_consumed;
	if (m_consumed < m_lineStart) {
	    --m_lineNumber;
	    m_lineStart = m_lineStartCount > 0 ? m_lineStarts[--m_lineStartCount % LINE_HISTORY] : 0;
	}
    }

    /**
     * @see com.drabenix.xml.parser.io.XMLReader#bumpLineNumber()
     */
    @Override
    public void bumpLineNumber() {
	newLine();
    }

    /**
     * @return the line of the read position, from 1.
     */
    @Override
    public int getLineNumber() {
	return m_lineNumber;
    }

    /**
     * @return the number of characters read on the current line.
     */
    @Override
    public int getLineOffset() {
	return m_consumed - m_lineStart;
    }

    /**
     * Closes the character stream.
     *
     * @see com.drabenix.xml.parser.io.XMLReader#end()
     */
    @Override
    public void end() {
	try {
	    m_reader.close();
	} catch (IOException e) {
	    // nothing is left to read from it
	}
    }
}
