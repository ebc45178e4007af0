package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionUnit;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * An entity or character reference whose replacement text the readers expand.
 */
public interface Entity extends ExecutionUnit {

    /**
     * @return the entity name, or null for a character reference.
     */
    CharArrayReference getName();

    /**
     * @return true for a general entity.
     */
    boolean isGeneral();

    /**
     * @return false for an unparsed (NDATA) entity.
     */
    boolean isParsed();

    /**
     * @return true for an external entity.
     */
    boolean isExternal();

    /**
     * @return true for amp, lt, gt, apos and quot.
     */
    boolean isBuiltIn();

    /**
     * @return true if a terminator or '&amp;' in the replacement text must neither end nor re-escape
     *     the enclosing literal.
     */
    boolean isFinal();

    /**
     * @return false only for a name that was never declared.
     */
    boolean isResolved();

    /**
     * @return true if the replacement text is parsed again as markup.
     */
    boolean isIncludedAsMarkup();

    /**
     * @return true if the entity was declared in the external DTD subset.
     */
    boolean isFromExternalSubset();

    /**
     * @param context the parser context.
     * @param listener the receiver of errors.
     * @param addSpaces true to pad a parameter entity with one space on each side.
     * @return an iterator over the replacement text.
     * @throws TLException if the replacement text cannot be had.
     */
    CharacterIterator getValue(ParserContext context, ErrorListener listener, boolean addSpaces) throws TLException;

    /**
     * @param listener the receiver of errors.
     * @param context the parser context.
     * @param start the first char of the slice.
     * @param length the number of chars, clamped to the text.
     * @param addSpaces true to pad a parameter entity with one space on each side.
     * @return the slice of the replacement text, never null.
     * @throws TLException if the replacement text cannot be had.
     */
    CharArrayReference getValue(ErrorListener listener, ParserContext context, int start, int length, boolean addSpaces)
        throws TLException;
}
