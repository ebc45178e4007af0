package com.drabenix.error;

import java.util.HashMap;
import java.util.Map;

/**
 * The catalogue entry for one error code: its message text per locale and its two flags.
 */
public class LocaleMessages
{
	/** The locale used when a locale has no text of its own. */
	private static final String DEFAULT_LOCALE = "en_us";

	private final boolean m_internationalizable;
	private final boolean m_userFacing;
	private final Map<String, String> m_messages = new HashMap<String, String>();

	/**
	 * @param code the error code this entry belongs to (the callers' map is keyed by it)
	 * @param internationalizable whether the message may be translated
	 * @param userFacing whether the message is meant for end users
	 */
	public LocaleMessages(String code, boolean internationalizable, boolean userFacing)
	{
		assert (code != null) : "LocaleMessages(): code is null.";
		m_internationalizable = internationalizable;
		m_userFacing = userFacing;
	}

	/**
	 * Registers the text for a locale, replacing any earlier text for it.
	 * @param locale the locale name, e.g. "en_us"
	 * @param text the message template with {n} placeholders
	 */
	public void addMessage(String locale, String text)
	{
		assert (locale != null) : "LocaleMessages::addMessage(): locale is null.";
		m_messages.put(locale, text);
	}

	/**
	 * @param locale the locale name
	 * @return the text for that locale; the "en_us" text when the locale has none
	 */
	public String getMessage(String locale)
	{
		String text = (locale == null ? null : m_messages.get(locale));
		if (text == null)
		{
			text = m_messages.get(DEFAULT_LOCALE);
		}
		return (text);
	}

	/**
	 * @return whether the message may be translated
	 */
	public boolean isInternationalizable()
	{
		return (m_internationalizable);
	}

	/**
	 * @return whether the message is meant for end users
	 */
	public boolean isUserFacing()
	{
		return (m_userFacing);
	}
}
