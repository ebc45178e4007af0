package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.parser.Entity;

/**
 * The callback interface to notify about parsed Entities.
 */
public interface EntityListener {
    /**
     * Notifies about the parsed and read {@link Entity}
     * @param entity The {@link Entity}, must not be <code>null</code>.
     * @throws TLException If something went wrong.
     */
    void entityDeclared(Entity entity) throws TLException;
}
