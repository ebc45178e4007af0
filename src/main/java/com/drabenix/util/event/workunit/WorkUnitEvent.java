package com.drabenix.util.event.workunit;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.event.Event;

/**
 * A message raised by a unit of work: a warning (code 1) or an error (code 2).
 */
public class WorkUnitEvent extends Event
{
	/** Event code of a warning. */
	public static final int WARNING = 1;

	/** Event code of an error. */
	public static final int ERROR = 2;

	/** WARNING or ERROR. */
	private final int m_eventCode;

	/** The message; a TLException for an error. */
	private final TLMessageEnabled m_message;

	/**
	 * @param eventCode WARNING (1) or ERROR (2)
	 * @param message the message; a TLException for an error
	 */
	public WorkUnitEvent(int eventCode, TLMessageEnabled message)
	{
		assert (message != null) : "WorkUnitEvent(): message is null.";
		m_eventCode = eventCode;
		m_message = message;
	}

	/**
	 * @return 1 for a warning, 2 for an error
	 */
	public int getEventCode()
	{
		return (m_eventCode);
	}

	/**
	 * @return the message
	 */
	public TLMessageEnabled getMessage()
	{
		return (m_message);
	}

	/**
	 * @return the event kind and the message text
	 */
	@Override
	public String toString()
	{
		return ((m_eventCode == ERROR ? "error: " : (m_eventCode == WARNING ? "warning: " : "event " + m_eventCode + ": "))
			+ m_message.getMessage());
	}
}
