package com.drabenix.xml.parser.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes XMLReaders over byte streams of a known encoding.
 */
public abstract class XMLReaderFactory {

    /**
     * @param in the byte stream, positioned after any byte order mark.
     * @param encoding the encoding name.
     * @param bufferSize the size of the reader's match buffer.
     * @return the reader.
     * @throws IOException if the stream cannot be read.
     */
    public abstract XMLReader newInstance(InputStream in, String encoding, int bufferSize) throws IOException;
}
