package com.drabenix.util.log;

/**
 * The five message priorities, one shared instance each, compared by identity.
 */
public final class ErrorPriority extends Priority
{
	/** Fatal error: processing stops (level 1). */
	public static final ErrorPriority FATAL = new ErrorPriority(1, "fatal");

	/** Error (level 2). */
	public static final ErrorPriority ERROR = new ErrorPriority(2, "error");

	/** Warning (level 4). */
	public static final ErrorPriority WARNING = new ErrorPriority(4, "warning");

	/** Information (level 8). */
	public static final ErrorPriority INFO = new ErrorPriority(8, "info");

	/** Debugging output (level 16). */
	public static final ErrorPriority DEBUG = new ErrorPriority(16, "debug");

	private ErrorPriority(int level, String name)
	{
		super(level, name);
	}
}
