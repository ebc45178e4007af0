package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reads UCS-4 (UTF-32) text in the unusual byte order 2143 ('&lt;' is 00 00 3C 00) from the stream's current position.
 */
public class UCS4Unusual2143Reader extends UCS4BEReader
{
	/**
	 * @param in the byte stream, positioned at the first 4-byte unit to decode
	 */
	public UCS4Unusual2143Reader(InputStream in)
	{
		super(in);
	}

	/**
	 * @return b1&lt;&lt;24 | b0&lt;&lt;16 | b3&lt;&lt;8 | b2
	 */
	@Override
	protected int codePoint(int b0, int b1, int b2, int b3)
	{
		return ((b1 << 24) | (b0 << 16) | (b3 << 8) | b2);
	}
}
