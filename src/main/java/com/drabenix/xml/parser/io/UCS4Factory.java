package com.drabenix.xml.parser.io;

import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;

import java.io.InputStream;
import java.io.Reader;

/**
 * Makes XMLReaders over UCS-4 byte streams in the four byte orders AutoDetect names.
 */
final class UCS4Factory extends XMLReaderFactory {

    private static final UCS4Factory INSTANCE = new UCS4Factory();

    private UCS4Factory() {
    }

    /**
     * @return the shared factory.
     */
    static UCS4Factory getInstance() {
	return INSTANCE;
    }

    /**
     * @param encoding "UCS4-LE", "UCS4-BE", "UCS4-2143" or "UCS4-3412".
     * @see com.drabenix.xml.parser.io.XMLReaderFactory#newInstance(InputStream, String, int)
     */
    @Override
    public XMLReader newInstance(InputStream in, String encoding, int bufferSize) {
	Reader reader;
	if ("UCS4-LE".equals(encoding))
	    reader = new UCS4LEReader(in);
	else if ("UCS4-BE".equals(encoding))
	    reader = new UCS4BEReader(in);
	else if ("UCS4-2143".equals(encoding))
	    reader = new UCS4Unusual2143Reader(in);
	else if ("UCS4-3412".equals(encoding))
	    reader = new UCS4Unusual3412Reader(in);
	else
	    throw new java.nio.charset.UnsupportedCharsetException(encoding);

	return CharXMLReaderFactory.getInstance().newInstance(reader, bufferSize);
    }
}
