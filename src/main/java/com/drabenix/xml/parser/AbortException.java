package com.drabenix.xml.parser;

/**
 * Thrown by AbstractXMLParser.abort() to stop a parse; parse() reports it as information.
 */
public class AbortException extends RuntimeException {

    private static final long serialVersionUID = 7305114622048163233L;

    /**
     * Creates the exception.
     */
    public AbortException() {
	super();
    }
}
