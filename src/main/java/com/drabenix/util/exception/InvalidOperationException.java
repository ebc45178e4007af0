package com.drabenix.util.exception;

/**
 * Thrown when an operation cannot be carried out, for example when a SAX handler refuses an
 * event.
 */
public class InvalidOperationException extends ChainableException
{
	/**
	 * @param message the message text
	 * @param cause the underlying failure
	 */
	public InvalidOperationException(String message, Throwable cause)
	{
		super(null, message, null, cause);
	}

	private static final long serialVersionUID = 1L;
}
