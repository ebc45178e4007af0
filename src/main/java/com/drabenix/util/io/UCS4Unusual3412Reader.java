package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reads UCS-4 (UTF-32) text in the unusual byte order 3412 ('&lt;' is 00 3C 00 00) from the stream's current position.
 */
public class UCS4Unusual3412Reader extends UCS4BEReader
{
	/**
	 * @param in the byte stream, positioned at the first 4-byte unit to decode
	 */
	public UCS4Unusual3412Reader(InputStream in)
	{
		super(in);
	}

	/**
	 * @return b2&lt;&lt;24 | b3&lt;&lt;16 | b0&lt;&lt;8 | b1
	 */
	@Override
	protected int codePoint(int b0, int b1, int b2, int b3)
	{
		return ((b2 << 24) | (b3 << 16) | (b0 << 8) | b1);
	}
}
