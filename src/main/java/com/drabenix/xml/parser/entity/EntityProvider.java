package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;

/**
 * Looks up declared entities by name.
 */
public interface EntityProvider {

    /**
     * @return true if the document declared standalone="yes".
     */
    boolean isStandalone();

    /**
     * Callers may pass a reused buffer, so implementations compare by text and never keep it.
     *
     * @param name the entity name.
     * @param isParameter true to look up a parameter entity.
     * @return the entity, or null when the name is unknown.
     */
    Entity retrieve(CharArrayReference name, boolean isParameter);
}
