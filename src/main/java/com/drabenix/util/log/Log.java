package com.drabenix.util.log;

/**
 * A destination for logged errors, one method per priority.
 */
public interface Log
{
	/**
	 * @param context where the error happened
	 * @param t the error
	 */
	void fatal(String context, Throwable t);

	/**
	 * @param context where the error happened
	 * @param t the error
	 */
	void error(String context, Throwable t);

	/**
	 * @param context where the warning happened
	 * @param t the warning
	 */
	void warn(String context, Throwable t);

	/**
	 * @param context where the message comes from
	 * @param t the message
	 */
	void info(String context, Throwable t);

	/**
	 * @param context where the message comes from
	 * @param t the message
	 */
	void debug(String context, Throwable t);
}
