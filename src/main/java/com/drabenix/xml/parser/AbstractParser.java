package com.drabenix.xml.parser;

import com.drabenix.error.TLException;

import java.io.IOException;

/**
 * A parser that can be run.
 */
public interface AbstractParser {

    /**
     * Parses the input.
     *
     * @throws IOException on read failures.
     * @throws TLException on parse errors the context refuses.
     */
    void parse() throws IOException, TLException;
}
