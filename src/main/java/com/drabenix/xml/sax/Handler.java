package com.drabenix.xml.sax;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * A receiver of all SAX events: content, declarations, lexical events and errors, plus word
 * whether the element just started is empty.
 */
public interface Handler extends ContentHandler, DeclHandler, LexicalHandler, ErrorHandler {

    /**
     * Called right after startElement.
     *
     * @param empty true if the element has no content, so it can be written as an empty tag.
     * @throws SAXException on failure.
     */
    void emptyElement(boolean empty) throws SAXException;
}
