package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * A buffering stream over bytes whose encoding is detected from the byte order mark or the
 * encoding declaration.
 */
public class AutoDetectionStream extends BufferingStream {

    /**
     * @param bufferAllocator the buffer allocator.
     * @param in the byte stream.
     * @param trackLineNumbers true if line numbers are to be tracked.
     * @throws IOException if the lead bytes cannot be read or name an unknown encoding.
     */
    public AutoDetectionStream(BufferAllocator bufferAllocator, InputStream in, boolean trackLineNumbers)
	throws IOException {
	super(bufferAllocator, new AutoDetectionReader(in), trackLineNumbers);
    }

    /**
     * Appends the rest of the input to the buffer.
     *
     * @param sink the buffer.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public void drain(final UnsyncStringBuffer sink) throws IOException, TLException {
	assert sink != null : "AutoDetectionStream::drain(): sink is null.";

	drain(new Writer() {
	    @Override
	    public void write(char[] chars, int offset, int length) {
		sink.append(chars, offset, length);
	    }

	    @Override
	    public void flush() {
	    }

	    @Override
	    public void close() {
	    }
	});
    }

    /**
     * Releases the buffer and closes the character stream.
     *
     * @see com.drabenix.xml.parser.io.BufferingStream#close()
     */
    @Override
    public void close() {
	super.close();
	try {
	    m_reader.close();
	} catch (IOException e) {
	    // nothing is left to read from it
	}
    }
}
