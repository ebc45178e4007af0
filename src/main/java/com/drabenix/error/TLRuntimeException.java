package com.drabenix.error;

/**
 * Unchecked exception that carries an error code as well as the message.
 */
public class TLRuntimeException extends RuntimeException
{
	/** The error code. */
	protected String m_errorCode;

	/**
	 * @param code the error code
	 * @param message the message text
	 */
	public TLRuntimeException(String code, String message)
	{
		super(message);
		m_errorCode = code;
	}

	/**
	 * @param code the error code
	 * @param message the message text
	 * @param cause the underlying failure; a null cause is left unset
	 */
	public TLRuntimeException(String code, String message, Throwable cause)
	{
		super(message);
		m_errorCode = code;
		if (cause != null)
		{
			initCause(cause);
		}
	}

	private static final long serialVersionUID = 1L;
}
