/*
 * Stand-in for the JDK-internal class sun.io.ConversionBufferFullException, which the JDK removed
 * long ago; the stand-in CharToByteConverter throws it when its output range is full. Written for
 * this project.
 */
package sun.io;

import java.io.CharConversionException;

/**
 * Thrown by CharToByteConverter.convert when the output range cannot take all the input.
 */
public class ConversionBufferFullException extends CharConversionException
{
	/**
	 * @param message what was full
	 */
	public ConversionBufferFullException(String message)
	{
		super(message);
	}
}
