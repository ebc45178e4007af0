/*
 * Transcodes UTF-8 bytes into a named character encoding through a sun.io CharToByteConverter. The
 * array render decodes UTF-8 into the char buffer in chunks, converts each chunk, and writes the
 * bytes first into the region described by the ByteArrayReference, spilling the rest into the
 * secondary buffer. The single-char render does the same for one char, and encode round-trips
 * through a String. The converter and both buffers are reused by every call without
 * synchronization.
 */
package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import sun.io.CharToByteConverter;
import sun.io.ConversionBufferFullException;

/**
 * Handles the Java implementation portion of the
 * EncodingTranscoder interface for general encodings using
 * Sun's library to use native converters.
 */
public class GeneralEncoder extends AbstractEncoder {
	/** the stored encoding */
	private String m_encoding;

	/** the internal converter to native */
	private CharToByteConverter m_converter;
	/** the internal character buffer */
	private char [] m_charBuffer;
	/** the internal byte buffer */
	private byte [] m_byteBuffer;

	/** the default buffer size */
	private final static int DEFAULT_BUFFER_SIZE = 2048;
		
	/**
	 * Initializes the GeneralEncoder.
	 * @param encoding Specifies the name of the encoding.
	 * @exception java.io.UnsupportedEncodingException If Java itself does not support the specified encoding.
	 */
	public GeneralEncoder(String encoding) throws UnsupportedEncodingException {
		assert encoding != null : "GeneralEncoder(): encoding is null.";
		
		m_encoding = encoding;
		// getConverter throws UnsupportedEncodingException for an unknown name, so construction
		// fails before any buffer is allocated.
		m_converter = CharToByteConverter.getConverter(encoding);
		m_charBuffer = new char[DEFAULT_BUFFER_SIZE];
		m_byteBuffer = new byte[DEFAULT_BUFFER_SIZE];
	}
	
	/**
	 * @see EncodingTranscoder#render
	 */
	public int render(ByteArrayReference byteArrayReference, UnsyncByteBuffer secondary, byte[] array, int offset, int length) throws IOException {
		assert byteArrayReference != null : "GeneralEncoder::render(): byteArrayReference is null.";
		assert secondary != null : "GeneralEncoder::render(): secondary is null.";
		
		byte[] entityArray = byteArrayReference.getArray();
		int entityOffset = byteArrayReference.getOffset();
		int entityLength = byteArrayReference.getLength();
		
		int originalOffset = offset;
		// Exclusive end of the input range; offset advances through it as lead and continuation
		// bytes are consumed.
		int endOfArray = length + originalOffset;

		// Unicode to native
		while (offset < endOfArray) {			
			int i = 0;
			// Stops one slot short of the buffer end so that a four-byte sequence, which writes
			// two chars, still fits.
			for (; (offset < endOfArray) && (i < m_charBuffer.length - 1);) {
				int b = (int) array[offset++];
				if ((b & 0x80) == 0) // 0xxxxxxx
				    m_charBuffer[i++] = (char) b; // Normal
				else if ((b & 0xf8) == 0xf0) { // 11110xxx
					// Example: F0 9F 98 80 gives 0x1F600 - 0x10000 = 0xF600, so the high surrogate
					// is 0xD800 + 0x3D = 0xD83D and the low one is 0xDC00 + 0x200 = 0xDE00.
					int cp = (((b & 0x7) << 18)
				         | ((array[offset++] & 0x3f) << 12)
				         | ((array[offset++] & 0x3f) << 6)
				         | (array[offset++] & 0x3f)) - 0x10000;
					m_charBuffer[i++] = (char) (0xd800 + (cp >> 10));
					m_charBuffer[i++] = (char) (0xdc00 + (cp & 0x3ff));
				}
				else if ((b & 0xe0) == 0xe0) // 1110xxxx
					m_charBuffer[i++] = (char)
				    	(((b & 0xf) << 12)     // 0x0000f000
				         | ((array[offset++] & 0x3f) << 6) // 0x00000fc0
				         | (array[offset++] & 0x3f));    // 0x0000003f
				else
					m_charBuffer[i++] = (char)
						(((b & 0x1f) << 6)
				         | ((array[offset++] & 0x3f)));
			}
			// s starts at 1 only to enter the loop. Each pass converts from nextCharIndex onward;
			// when the byte buffer fills, nextByteIndex gives the count actually produced.
			int s = 1;
			int o = 0;
			while (s > 0) {
				try {
					s = m_converter.convert(m_charBuffer, o, i, m_byteBuffer, 0, m_byteBuffer.length);
				} catch (ConversionBufferFullException e) {
					s = m_converter.nextByteIndex();
				}
				o = m_converter.nextCharIndex();

				// The reference region is filled first; once it is full, entityLength drops to 0
				// and every later byte goes to secondary.
				if (entityArray != null && entityLength != 0) {
					if (s < entityLength) {
						System.arraycopy(m_byteBuffer, 0, entityArray, entityOffset, s);
						entityOffset += s;
						entityLength -= s;
					} else {
						System.arraycopy(m_byteBuffer, 0, entityArray, entityOffset, entityLength);
					    secondary.append(m_byteBuffer, entityLength, s - entityLength);
					    entityLength = 0;
					}
				} else {
					secondary.append(m_byteBuffer, 0, s);
				}
			} 
		}

		// Bytes written into the reference region. Example: with a length of 10 and 14 converted
		// bytes, 10 go into the region, 4 go to secondary, and 10 is returned.
		return byteArrayReference.getLength() - entityLength;
	}

	/**
	 * @see EncodingTranscoder#render
	 */
	public int render(ByteArrayReference byteArrayReference, UnsyncByteBuffer secondary, char element) throws IOException {
		assert byteArrayReference != null : "GeneralEncoder::render(): byteArrayReference is null.";
		assert secondary != null : "GeneralEncoder::render(): secondary is null.";

		m_charBuffer[0] = element;
		int s = m_converter.convert(m_charBuffer, 0, 1, m_byteBuffer, 0, m_byteBuffer.length);

		int i = 0;
        byte[] entityArray = byteArrayReference.getArray();
        int entityOffset = byteArrayReference.getOffset();
        int entityLength = byteArrayReference.getLength();

		// Without an array or with zero length, all bytes go to secondary and 0 is returned;
		// otherwise the result is the count placed in the region.
		if (entityArray != null && entityLength != 0) {
			if (s <= entityLength) {
				System.arraycopy(m_byteBuffer, 0, entityArray, entityOffset, s);
				i = s;
			} else {
			    System.arraycopy(m_byteBuffer, 0, entityArray, entityOffset, entityLength);
				secondary.append(m_byteBuffer, entityLength, s - entityLength);
				i = entityLength;
			}
		} else {
			secondary.append(m_byteBuffer, 0, s);
		}
		return i;
	}

	/**
	 * @see Encoder#encode(int, byte[])
	 */
	public byte [] encode(int numOfBytes, byte[] inputArray) {
		// Decodes the input as UTF-8 and re-encodes it with the stored encoding; returns null if
		// either charset is unsupported.
		byte [] outputArray = null;
		try {
			// Convert to Unicode 
			String string = new String(inputArray, "UTF-8");			
			
			// convert into native 
			outputArray = string.getBytes(m_encoding);

		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return outputArray;
	}
}
