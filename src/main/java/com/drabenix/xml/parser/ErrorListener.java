package com.drabenix.xml.parser;

import com.drabenix.error.TLException;

/**
 * Receives the diagnostics of a parse by severity, and the position they refer to.
 */
public interface ErrorListener {

    /**
     * @param exception an advisory message.
     * @throws TLException if the listener refuses it.
     */
    void warning(TLException exception) throws TLException;

    /**
     * @param exception a recoverable error.
     * @throws TLException if the listener refuses it.
     */
    void error(TLException exception) throws TLException;

    /**
     * @param exception an error after which parsing cannot continue.
     * @throws TLException if the listener refuses it.
     */
    void fatal(TLException exception) throws TLException;

    /**
     * @param exception an informational message.
     * @throws TLException if the listener refuses it.
     */
    void info(TLException exception) throws TLException;

    /**
     * @param exception a debugging message.
     * @throws TLException if the listener refuses it.
     */
    void debug(TLException exception) throws TLException;

    /**
     * Sets the position the next diagnostic refers to.
     *
     * @param line the line number.
     * @param offset the offset in the line.
     */
    void locateAt(int line, int offset);
}
