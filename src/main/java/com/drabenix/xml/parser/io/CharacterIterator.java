package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;

/**
 * Iterates over the characters of an entity's replacement text.
 */
public interface CharacterIterator {

    /**
     * @return true while characters remain.
     */
    boolean hasNext();

    /**
     * @return the next character.
     * @throws TLException if the text cannot be had.
     */
    char next() throws TLException;

    /**
     * @param offset 0 for the next character.
     * @return the character at that distance, or -1 past the end.
     * @throws TLException if the text cannot be had.
     */
    int peek(int offset) throws TLException;

    /**
     * Steps back one character.
     */
    void backup();
}
