/*
 * Stand-in for the JDK-internal class sun.io.CharToByteConverter, which the JDK removed long ago
 * (it is in no module of JDK 17). Only the members that com.drabenix.xml.io.GeneralEncoder
 * calls are here: getConverter(String), convert(char[], int, int, byte[], int, int),
 * nextCharIndex() and nextByteIndex(). They are built on java.nio.charset.CharsetEncoder and
 * written for this project.
 */
package sun.io;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Converts chars to the bytes of one encoding. Unmappable or malformed input becomes the
 * encoding's replacement bytes. One converter keeps one encoder for its whole life, so a BOM or
 * shift sequence is written once.
 */
public class CharToByteConverter
{
	/** The encoder; never reset. */
	private final CharsetEncoder m_encoder;

	/** The index of the next char that convert reads. */
	private int m_nextCharIndex;

	/** The index of the next byte that convert writes. */
	private int m_nextByteIndex;

	private CharToByteConverter(CharsetEncoder encoder)
	{
		m_encoder = encoder;
	}

	/**
	 * @param encoding the name of the encoding
	 * @return a new converter for the encoding
	 * @throws UnsupportedEncodingException when the JVM does not know the encoding or cannot
	 * encode to it
	 */
	public static CharToByteConverter getConverter(String encoding) throws UnsupportedEncodingException
	{
		final Charset charset;
		try
		{
			charset = Charset.forName(encoding);
		}
		catch (IllegalArgumentException e)
		{
			// IllegalCharsetNameException, UnsupportedCharsetException, or a null name
			throw new UnsupportedEncodingException(encoding);
		}
		if (!charset.canEncode())
		{
			throw new UnsupportedEncodingException(encoding);
		}
		return (new CharToByteConverter(charset.newEncoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE)));
	}

	/**
	 * Encodes in[inStart, inEnd) into out from outStart, never past outEnd.
	 * @return the number of bytes written; 0 when inStart &gt;= inEnd
	 * @throws ConversionBufferFullException when the output range is too small for the input;
	 * nextCharIndex() and nextByteIndex() tell how far it got
	 */
	public int convert(char[] in, int inStart, int inEnd, byte[] out, int outStart, int outEnd)
		throws CharConversionException
	{
		m_nextCharIndex = inStart;
		m_nextByteIndex = outStart;
		if (inStart >= inEnd)
		{
			return (0);
		}
		final CharBuffer source = CharBuffer.wrap(in, inStart, inEnd - inStart);
		final ByteBuffer target = ByteBuffer.wrap(out, outStart, outEnd - outStart);
		final CoderResult result = m_encoder.encode(source, target, true);
		m_nextCharIndex = source.position();
		m_nextByteIndex = target.position();
		if (result.isOverflow())
		{
			throw new ConversionBufferFullException("Output buffer full: " + (outEnd - outStart) + " bytes.");
		}
		if (result.isError())
		{
			try
			{
				result.throwException();
			}
			catch (CharacterCodingException e)
			{
				throw new CharConversionException(e.toString());
			}
		}
		return (target.position() - outStart);
	}

	/**
	 * @return the index of the next char of the input that the last convert did not read
	 */
	public int nextCharIndex()
	{
		return (m_nextCharIndex);
	}

	/**
	 * @return the index of the next byte of the output that the last convert did not write
	 */
	public int nextByteIndex()
	{
		return (m_nextByteIndex);
	}
}
