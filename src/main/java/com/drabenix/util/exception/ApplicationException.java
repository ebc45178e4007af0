package com.drabenix.util.exception;

/**
 * Wraps a failure of the surrounding application, such as an IOException, as a TLException.
 */
public class ApplicationException extends ChainableException
{
	/**
	 * @param message the message text
	 * @param cause the underlying failure
	 */
	public ApplicationException(String message, Throwable cause)
	{
		super(null, message, null, cause);
	}

	private static final long serialVersionUID = 1L;
}
