package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reads UCS-4 (UTF-32) text in little-endian byte order (4321) from the stream's current position.
 */
public class UCS4LEReader extends UCS4BEReader
{
	/**
	 * @param in the byte stream, positioned at the first 4-byte unit to decode
	 */
	public UCS4LEReader(InputStream in)
	{
		super(in);
	}

	/**
	 * @return b3&lt;&lt;24 | b2&lt;&lt;16 | b1&lt;&lt;8 | b0
	 */
	@Override
	protected int codePoint(int b0, int b1, int b2, int b3)
	{
		return ((b3 << 24) | (b2 << 16) | (b1 << 8) | b0);
	}
}
