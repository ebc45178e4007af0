package com.drabenix.xml.parser.io;

/**
 * The result of looking for a byte order mark or lead-byte pattern: the encoding it names and the
 * number of mark bytes.
 */
public final class ByteOrderMark {

    private final String m_encoding;
    private final int m_size;

    /**
     * @param encoding the encoding name.
     * @param size the number of mark bytes to skip; 0 when there is no mark.
     */
    public ByteOrderMark(String encoding, int size) {
        assert encoding != null : "ByteOrderMark::ByteOrderMark(): encoding is null.";
        m_encoding = encoding;
        m_size = size;
    }

    /**
     * @return the encoding name, such as "UTF-16LE".
     */
    public String getEncoding() {
        return m_encoding;
    }

    /**
     * @return the number of mark bytes; 0 when there is no mark.
     */
    public int getSize() {
        return m_size;
    }
}
