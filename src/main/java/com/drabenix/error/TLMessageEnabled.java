package com.drabenix.error;

/**
 * Anything that carries an error code and a message that a parser context can report.
 */
public interface TLMessageEnabled
{
	/**
	 * @return the error code, or null when there is none
	 */
	String getCode();

	/**
	 * @return the message text with its arguments filled in
	 */
	String getMessage();
}
