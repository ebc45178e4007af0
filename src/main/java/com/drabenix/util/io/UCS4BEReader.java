package com.drabenix.util.io;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads UCS-4 (UTF-32) text in big-endian byte order (1234) from the stream's current position.
 * Code points from U+10000 up become surrogate pairs. The readers of the other three byte orders
 * extend this class and override {@link #codePoint(int, int, int, int)}.
 */
public class UCS4BEReader extends Reader
{
	/** The size of the byte buffer; a multiple of 4. */
	private static final int BUFFER_SIZE = 4096;

	/** No low surrogate is pending. */
	private static final int NONE = -1;

	/** The byte stream. */
	private final InputStream m_in;

	/** Bytes read but not decoded yet: m_bytes[m_start, m_end). */
	private final byte[] m_bytes = new byte[BUFFER_SIZE];
	private int m_start = 0;
	private int m_end = 0;

	/** The low surrogate left over when the caller's buffer was full, or NONE. */
	private int m_pending = NONE;

	/**
	 * @param in the byte stream, positioned at the first 4-byte unit to decode
	 */
	public UCS4BEReader(InputStream in)
	{
		assert (in != null) : "UCS4BEReader(): in is null.";
		m_in = in;
	}

	/**
	 * Assembles one code point from a 4-byte unit; b0..b3 are the bytes in stream order, each
	 * 0..255.
	 * @return b0&lt;&lt;24 | b1&lt;&lt;16 | b2&lt;&lt;8 | b3
	 */
	protected int codePoint(int b0, int b1, int b2, int b3)
	{
		return ((b0 << 24) | (b1 << 16) | (b2 << 8) | b3);
	}

	/**
	 * Decodes up to len chars. Blocks until at least one char is available.
	 * @return the number of chars stored, or -1 at the end of the stream
	 * @throws CharConversionException for a value above U+10FFFF, a surrogate value, or a partial
	 * unit at the end of the stream
	 */
	@Override
	public int read(char[] buffer, int offset, int length) throws IOException
	{
		assert (buffer != null) : "UCS4BEReader::read(): buffer is null.";
		if (offset < 0 || length < 0 || offset + length > buffer.length)
		{
			throw new IndexOutOfBoundsException();
		}
		if (length == 0)
		{
			return (0);
		}
		int count = 0;
		if (m_pending != NONE)
		{
			buffer[offset + count++] = (char) m_pending;
			m_pending = NONE;
		}
		while (count < length)
		{
			if (m_end - m_start < 4)
			{
				if (count > 0)
				{
					break;
				}
				if (!fill())
				{
					break;
				}
				continue;
			}
			final int c = codePoint(m_bytes[m_start] & 0xFF, m_bytes[m_start + 1] & 0xFF,
				m_bytes[m_start + 2] & 0xFF, m_bytes[m_start + 3] & 0xFF);
			m_start += 4;
			if (c < 0 || c > Character.MAX_CODE_POINT)
			{
				throw new CharConversionException("UCS-4 value 0x" + Integer.toHexString(c) + " is not a Unicode code point.");
			}
			if (c >= Character.MIN_SURROGATE && c <= Character.MAX_SURROGATE)
			{
				throw new CharConversionException("UCS-4 value 0x" + Integer.toHexString(c) + " is a surrogate.");
			}
			if (c < Character.MIN_SUPPLEMENTARY_CODE_POINT)
			{
				buffer[offset + count++] = (char) c;
			}
			else
			{
				buffer[offset + count++] = Character.highSurrogate(c);
				if (count < length)
				{
					buffer[offset + count++] = Character.lowSurrogate(c);
				}
				else
				{
					m_pending = Character.lowSurrogate(c);
				}
			}
		}
		return (count == 0 ? -1 : count);
	}

	/**
	 * Closes the byte stream.
	 */
	@Override
	public void close() throws IOException
	{
		m_in.close();
	}

	/**
	 * Reads more bytes behind the undecoded ones.
	 * @return false at the end of the stream
	 * @throws CharConversionException when the stream ends inside a unit
	 */
	private boolean fill() throws IOException
	{
		if (m_start > 0)
		{
			System.arraycopy(m_bytes, m_start, m_bytes, 0, m_end - m_start);
			m_end -= m_start;
			m_start = 0;
		}
		final int read = m_in.read(m_bytes, m_end, m_bytes.length - m_end);
		if (read < 0)
		{
			if (m_end > m_start)
			{
				throw new CharConversionException("The UCS-4 stream ends inside a 4-byte unit.");
			}
			return (false);
		}
		m_end += read;
		return (true);
	}
}
