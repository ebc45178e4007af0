package com.drabenix.xml.parser;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.XpException;

/**
 * Errors of the parser itself rather than of the document: an unsupported encoding, an aborted
 * parse.
 */
public class ParserException extends XpException {

    private static final java.util.Map<String, LocaleMessages> m_codeMap = new java.util.HashMap<String, LocaleMessages>();

    static {
	LocaleMessages lm = new LocaleMessages("xp-parser-00001", true, true);
	m_codeMap.put("xp-parser-00001", lm);
	lm.addMessage("en_us", "Encoding [{0}] is not supported.");
	lm = new LocaleMessages("xp-parser-00002", true, true);
	m_codeMap.put("xp-parser-00002", lm);
	lm.addMessage("en_us", "Parsing was aborted.");
    }

    private Object[] m_arguments;

    /**
     * @param charsetName the encoding name the platform does not know.
     * @return the exception for an unsupported encoding.
     */
    public static ParserException encodingError(String charsetName) {
	ParserException pe = new ParserException("xp-parser-00001", null);
	pe.m_arguments = new Object[] { charsetName };
	return pe;
    }

    /**
     * @return the exception that reports an aborted parse.
     */
    public static ParserException parsingAborted() {
	return new ParserException("xp-parser-00002", null);
    }

    /**
     * @param code the error code.
     * @param rule the rule text.
     */
    private ParserException(String code, String rule) {
	super(code, rule);
    }

    /**
     * @return the message arguments, or null.
     */
    @Override
    public Object[] getArguments() {
	return m_arguments;
    }

    /**
     * @param arguments the message arguments.
     */
    @Override
    public void setArguments(Object[] arguments) {
	m_arguments = arguments;
    }

    /**
     * @return whether the code's message is internationalizable; true for an unknown code.
     */
    @Override
    public boolean isInternationalizable() {
	LocaleMessages lm = m_codeMap.get(m_errorCode);
	return lm == null || lm.isInternationalizable();
    }

    /**
     * @return whether the message is shown to users.
     */
    @Override
    public boolean isUserFacing() {
	if (userFacingHasBeenDisabled())
	    return false;
	LocaleMessages lm = m_codeMap.get(m_errorCode);
	return lm == null || lm.isUserFacing();
    }

    /**
     * @param locale the locale, e.g. "en_us".
     * @return the message text with its {n} placeholders.
     */
    @Override
    public String getUnformatedMessage(String locale) {
	LocaleMessages lm = m_codeMap.get(m_errorCode);
	if (lm == null)
	    return "!!! No Message found for error code: " + m_errorCode + ".";
	return lm.getMessage(locale);
    }

    private static final long serialVersionUID = 4127305118260143729L;
}
