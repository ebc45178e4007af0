package com.drabenix.xml.parser.io;

/**
 * The result of looking for a byte order mark or lead-byte pattern. Nothing reads its encoding or
 * mark size back, so it keeps neither.
 */
public final class ByteOrderMark {

    /**
     * @param encoding the encoding name.
     * @param size the number of mark bytes to skip; 0 when there is no mark.
     */
    public ByteOrderMark(String encoding, int size) {
    }
}
