package com.drabenix.error;

/**
 * Checked exception for errors found while reading XML: well-formedness and validity constraints.
 */
public class XpException extends TLException
{
	/**
	 * @param code the error code
	 * @param message the message text, or null when a subclass looks it up by code
	 */
	public XpException(String code, String message)
	{
		super(code, message);
	}

	/**
	 * @param code the error code
	 * @param message the message text, or null when a subclass looks it up by code
	 * @param cause the underlying failure
	 */
	public XpException(String code, String message, Throwable cause)
	{
		super(code, message, cause);
	}

	private static final long serialVersionUID = 1L;
}
