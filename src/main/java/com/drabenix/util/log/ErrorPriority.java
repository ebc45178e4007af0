package com.drabenix.util.log;

/**
 * The five message priorities, one shared instance each, compared by identity.
 */
public final class ErrorPriority extends Priority
{
	/** Fatal error: processing stops (level 1). */
	public static final ErrorPriority FATAL = new ErrorPriority();

	/** Error (level 2). */
	public static final ErrorPriority ERROR = new ErrorPriority();

	/** Warning (level 4). */
	public static final ErrorPriority WARNING = new ErrorPriority();

	/** Information (level 8). */
	public static final ErrorPriority INFO = new ErrorPriority();

	/** Debugging output (level 16). */
	public static final ErrorPriority DEBUG = new ErrorPriority();

	private ErrorPriority()
	{
	}
}
