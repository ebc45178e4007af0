package com.drabenix.util.regexp.compile;

/**
 * Thrown when a regular expression does not follow the XML Schema regular-expression syntax.
 */
public class CompileException extends Exception
{
	/** The expression as given. */
	private final String m_pattern;

	/** The index in m_pattern where the error was found. */
	private final int m_position;

	/**
	 * @param message what is wrong
	 * @param pattern the expression
	 * @param position the index in the expression where the error was found
	 */
	public CompileException(String message, CharSequence pattern, int position)
	{
		super(message + " (at index " + position + ")");
		assert (pattern != null) : "CompileException(): pattern is null.";
		m_pattern = pattern.toString();
		m_position = Math.max(0, Math.min(position, m_pattern.length()));
	}

	/**
	 * Returns the expression with the error position marked: the offending character is enclosed
	 * in &gt;&gt;&gt; and &lt;&lt;&lt;, so "ab(c" with the error at the end reads "ab(c&gt;&gt;&gt;&lt;&lt;&lt;".
	 * @return the marked expression
	 */
	public String getAnnotatedForm()
	{
		int end = m_position;
		if (end < m_pattern.length())
		{
			end = m_pattern.offsetByCodePoints(end, 1);
		}
		return (m_pattern.substring(0, m_position) + ">>>" + m_pattern.substring(m_position, end) + "<<<"
			+ m_pattern.substring(end));
	}

	private static final long serialVersionUID = 1L;
}
