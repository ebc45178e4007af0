package com.drabenix.xml.parser.io;

/**
 * The encoding a byte order mark or lead-byte pattern names, and the number of bytes of the mark.
 */
public final class ByteOrderMark {

    private final String m_encoding;

    private final int m_size;

    /**
     * @param encoding the encoding name.
     * @param size the number of mark bytes to skip; 0 when there is no mark.
     */
    public ByteOrderMark(String encoding, int size) {
	m_encoding = encoding;
	m_size = size;
    }

    /**
     * @return the encoding name.
     */
    public String getEncoding() {
	return m_encoding;
    }

    /**
     * @return the number of mark bytes.
     */
    public int getSize() {
	return m_size;
    }
}
