package com.drabenix.error;

import com.drabenix.util.ExecutionStack;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.function.Consumer;

/**
 * Checked exception that carries an error code as well as the message. The message is built only
 * through the hooks getUnformatedMessage and getArguments, which subclasses override to look the
 * text up by code and to supply the values for its {n} placeholders.
 */
public class TLException extends Exception implements TLMessageEnabled
{
	/** The locale whose text getMessage() returns. */
	private static final String DEFAULT_LOCALE = "en_us";

	/** The global switch that userFacingHasBeenDisabled reports; no method sets it, so it is false. */
	private static boolean m_userFacingDisabled = false;

	/** The error code, or null when the exception only wraps a cause. */
	protected String m_errorCode;

	/** The parser's execution units when the exception was raised, innermost first; or null. */
	private com.drabenix.util.StackTraceElement[] m_executionTrace = null;

	/**
	 * Creates an exception with a code and a message, and no cause, so initCause may still be
	 * called.
	 * @param code the error code
	 * @param message the message text, or null when a subclass looks it up by code
	 */
	public TLException(String code, String message)
	{
		super(message);
		m_errorCode = code;
	}

	/**
	 * Creates an exception with a code, a message and a cause. A null cause is left unset.
	 * @param code the error code
	 * @param message the message text, or null when a subclass looks it up by code
	 * @param cause the underlying failure, or null
	 */
	public TLException(String code, String message, Throwable cause)
	{
		super(message);
		m_errorCode = code;
		if (cause != null)
		{
			initCause(cause);
		}
	}

	/**
	 * Wraps a cause. The code is null and the message is the cause's toString().
	 * @param cause the underlying failure
	 */
	public TLException(Throwable cause)
	{
		super(cause);
		m_errorCode = null;
	}

	/**
	 * @return the error code, or null
	 */
	public String getCode()
	{
		return (m_errorCode);
	}

	/**
	 * @return the "en_us" text with its {n} placeholders filled from getArguments()
	 */
	@Override
	public String getMessage()
	{
		return (getMessage(DEFAULT_LOCALE, true));
	}

	/**
	 * Returns the message text for a locale.
	 * @param locale the locale name, e.g. "en_us"
	 * @param formatted true to fill each {n} with String.valueOf(getArguments()[n]); false for the
	 * raw text
	 * @return the text, or null when there is none
	 */
	public String getMessage(String locale, boolean formatted)
	{
		final String text = getUnformatedMessage(locale);
		if (!formatted)
		{
			return (text);
		}
		return (substitute(text, getArguments()));
	}

	/**
	 * The arguments that fill the {n} placeholders of the message. Subclasses that format their
	 * message override this.
	 * @return the arguments; null by default
	 */
	public Object[] getArguments()
	{
		return (null);
	}

	/**
	 * Sets the arguments of the message. The default keeps none, because getArguments() returns
	 * null; subclasses that keep arguments override both.
	 * @param arguments the arguments
	 */
	public void setArguments(Object[] arguments)
	{
		/* the base class keeps no arguments */
	}

	/**
	 * The message text before its placeholders are filled. Subclasses look it up by m_errorCode.
	 * @param locale the locale name
	 * @return the message given to the constructor by default
	 */
	public String getUnformatedMessage(String locale)
	{
		return (super.getMessage());
	}

	/**
	 * @return whether the message may be translated; true by default
	 */
	public boolean isInternationalizable()
	{
		return (true);
	}

	/**
	 * @return whether the message is meant for end users; true unless the global switch is set
	 */
	public boolean isUserFacing()
	{
		return (!userFacingHasBeenDisabled());
	}

	/**
	 * @return true when every user-facing message has been disabled
	 */
	protected static boolean userFacingHasBeenDisabled()
	{
		return (m_userFacingDisabled);
	}

	/**
	 * Called when the exception is raised at error severity. The severity is not kept, so this
	 * does nothing.
	 */
	public void promote()
	{
	}

	/**
	 * Attaches a snapshot of the execution units in progress (entity expansions, schema includes).
	 * printStackTrace prints them after the Java stack trace.
	 * @param stack the parser's execution stack
	 */
	public void setStackTrace(ExecutionStack stack)
	{
		assert (stack != null) : "TLException::setStackTrace(): stack is null.";
		m_executionTrace = stack.getStackTrace();
	}

	@Override
	public void printStackTrace(PrintStream s)
	{
		super.printStackTrace(s);
		printExecutionTrace(s::println);
	}

	@Override
	public void printStackTrace(PrintWriter s)
	{
		super.printStackTrace(s);
		printExecutionTrace(s::println);
	}

	/**
	 * Hands each entry of the execution trace, if any, to the printer as a "\tin ..." line.
	 */
	private void printExecutionTrace(Consumer<String> printer)
	{
		if (m_executionTrace != null)
		{
			for (int i = 0; i < m_executionTrace.length; i++)
			{
				printer.accept("\tin " + m_executionTrace[i]);
			}
		}
	}

	/**
	 * Replaces each {n} of text with String.valueOf(arguments[n]). Apostrophes are literal, and a
	 * {n} with no matching argument is left as it is.
	 */
	private static String substitute(String text, Object[] arguments)
	{
		if (text == null || arguments == null || arguments.length == 0)
		{
			return (text);
		}
		final StringBuilder result = new StringBuilder(text.length() + 16);
		final int length = text.length();
		int i = 0;
		while (i < length)
		{
			final char c = text.charAt(i);
			if (c == '{')
			{
				int j = i + 1;
				int index = 0;
				while (j < length && j - i <= 9 && text.charAt(j) >= '0' && text.charAt(j) <= '9')
				{
					index = index * 10 + (text.charAt(j) - '0');
					j++;
				}
				if (j > i + 1 && j < length && text.charAt(j) == '}' && index < arguments.length)
				{
					result.append(String.valueOf(arguments[index]));
					i = j + 1;
					continue;
				}
			}
			result.append(c);
			i++;
		}
		return (result.toString());
	}

	private static final long serialVersionUID = 1L;
}
