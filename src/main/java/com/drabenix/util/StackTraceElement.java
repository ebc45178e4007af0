package com.drabenix.util;

/**
 * One entry of an ExecutionStack snapshot: a description of a unit of work in progress (an entity
 * expansion, a schema include) and where it stands.
 */
public class StackTraceElement
{
	/** What the unit is. */
	private final String m_description;

	/** The line, or -1 when unknown. */
	private final int m_line;

	/** The column, or -1 when unknown. */
	private final int m_column;

	/**
	 * @param description what the unit is
	 */
	public StackTraceElement(String description)
	{
		this(description, -1, -1);
	}

	/**
	 * @param description what the unit is
	 * @param line the line, or -1 when unknown
	 * @param column the column, or -1 when unknown
	 */
	public StackTraceElement(String description, int line, int column)
	{
		m_description = description;
		m_line = line;
		m_column = column;
	}

	/**
	 * @return the description, followed by the line and column when they are known
	 */
	@Override
	public String toString()
	{
		if (m_line < 0)
		{
			return (m_description);
		}
		return (m_description + " (line " + m_line + (m_column < 0 ? "" : ", column " + m_column) + ")");
	}
}
