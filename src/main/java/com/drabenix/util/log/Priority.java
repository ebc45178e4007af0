package com.drabenix.util.log;

/**
 * The severity of a message. The levels are the ones a ParserContext receives: 1 fatal, 2 error,
 * 4 warning, 8 info and 16 debug.
 */
public class Priority
{
	/** The numeric level. */
	private final int m_level;

	/** The name printed by toString(). */
	private final String m_name;

	/**
	 * @param level the numeric level
	 * @param name the name of the level
	 */
	protected Priority(int level, String name)
	{
		m_level = level;
		m_name = name;
	}

	/**
	 * @return the numeric level: 1 fatal, 2 error, 4 warning, 8 info, 16 debug
	 */
	public int getLevel()
	{
		return (m_level);
	}

	/**
	 * @return the name of the level
	 */
	@Override
	public String toString()
	{
		return (m_name);
	}
}
