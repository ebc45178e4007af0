package com.drabenix.error;

/**
 * Unchecked exception raised with an error code and a message. Nothing reads the code back, so
 * only the message is kept.
 */
public class TLRuntimeException extends RuntimeException
{
	/**
	 * @param code the error code, not kept
	 * @param message the message text
	 */
	public TLRuntimeException(String code, String message)
	{
		super(message);
	}

	/**
	 * @param code the error code, not kept
	 * @param message the message text
	 * @param cause the underlying failure; a null cause is left unset
	 */
	public TLRuntimeException(String code, String message, Throwable cause)
	{
		super(message);
		if (cause != null)
		{
			initCause(cause);
		}
	}

	private static final long serialVersionUID = 1L;
}
