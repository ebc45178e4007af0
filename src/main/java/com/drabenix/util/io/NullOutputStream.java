package com.drabenix.util.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public final class NullOutputStream extends OutputStream
{
	/** The shared instance; it holds no state. */
	private static final NullOutputStream INSTANCE = new NullOutputStream();

	private NullOutputStream()
	{
		/* use getInstance() */
	}

	/**
	 * @return the shared instance
	 */
	public static NullOutputStream getInstance()
	{
		return (INSTANCE);
	}

	/**
	 * Discards the byte.
	 */
	@Override
	public void write(int b)
	{
		/* discarded */
	}

	/**
	 * Discards the bytes.
	 */
	@Override
	public void write(byte[] b, int offset, int length)
	{
		/* discarded */
	}
}
