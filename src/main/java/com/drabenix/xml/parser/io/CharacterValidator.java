package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.parser.Entity;

/**
 * Checks the characters of a literal or of character data while a reader matches them.
 */
public interface CharacterValidator {

    /**
     * @param c the character.
     * @param replaced true if c came from an entity's replacement text.
     * @param isFinal the isFinal() of that entity.
     * @throws TLException if c is not allowed here and the listener refuses the error.
     */
    void validate(char c, boolean replaced, boolean isFinal) throws TLException;

    /**
     * Called when the terminator is reached. Does nothing by default.
     *
     * @throws TLException if the run as a whole is not allowed.
     */
    default void end() throws TLException {
    }

    /**
     * @param c a character.
     * @return true if c starts a reference that must be processed; by default only '&amp;'.
     */
    default boolean isEntityEscape(char c) {
	return c == '&';
    }

    /**
     * @param entity an entity being expanded.
     * @return true if a terminator inside the entity does not end the literal; true by default.
     */
    default boolean includeInLiteral(Entity entity) {
	return true;
    }

    /**
     * @param entity a referenced entity.
     * @param replaced true if the reference itself came from replacement text.
     * @return true to expand the reference now, false to leave its text in place; true by
     *     default.
     */
    default boolean escapeEntity(Entity entity, boolean replaced) {
	return true;
    }
}
