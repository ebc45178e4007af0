package com.drabenix.xml.parser.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Makes XMLReaders over character streams.
 */
public class CharXMLReaderFactory extends XMLReaderFactory {

    private static final CharXMLReaderFactory INSTANCE = new CharXMLReaderFactory();

    /**
     * @return the shared factory.
     */
    public static CharXMLReaderFactory getInstance() {
	return INSTANCE;
    }

    /**
     * The encoding is looked up with Charset.forName, whose unchecked exceptions report an unknown
     * or malformed name.
     *
     * @see com.drabenix.xml.parser.io.XMLReaderFactory#newInstance(InputStream, String, int)
     */
    @Override
    public XMLReader newInstance(InputStream in, String encoding, int bufferSize) {
	assert in != null : "CharXMLReaderFactory::newInstance(): in is null.";

	return newInstance(new InputStreamReader(in, Charset.forName(encoding)), bufferSize);
    }

    /**
     * Does no I/O; reading starts at the reader's begin().
     *
     * @param reader the character stream.
     * @param bufferSize the size of the reader's match buffer.
     * @return the reader.
     */
    public XMLReader newInstance(Reader reader, int bufferSize) {
	assert reader != null : "CharXMLReaderFactory::newInstance(): reader is null.";

	return new CharXMLReader(reader, bufferSize);
    }
}
