package com.drabenix.util.exception;

import com.drabenix.error.TLException;

/**
 * A TLException whose message is a java.text.MessageFormat pattern filled from getArgs().
 * getMessage() returns the pattern itself; the code that reports the exception formats it with
 * new MessageFormat(e.getMessage()).format(e.getArgs(), ...).
 */
public class ChainableException extends TLException
{
	/** The values for the {n} placeholders of the pattern, or null. */
	private final Object[] m_args;

	/**
	 * Creates an exception with no cause, so initCause may still be called.
	 * @param code the error code (the message catalogue name in some callers)
	 * @param message the MessageFormat pattern
	 * @param args the values for its placeholders, or null
	 */
	public ChainableException(String code, String message, Object[] args)
	{
		super(code, message);
		m_args = args;
	}

	/**
	 * @param code the error code (the message catalogue name in some callers)
	 * @param message the MessageFormat pattern
	 * @param args the values for its placeholders, or null
	 * @param cause the underlying failure; a null cause is left unset
	 */
	public ChainableException(String code, String message, Object[] args, Throwable cause)
	{
		super(code, message, cause);
		m_args = args;
	}

	/**
	 * @return the values for the placeholders of the getMessage() pattern, as given, or null
	 */
	public Object[] getArgs()
	{
		return (m_args);
	}

	private static final long serialVersionUID = 1L;
}
