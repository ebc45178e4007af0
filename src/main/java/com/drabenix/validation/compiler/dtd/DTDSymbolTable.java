/*
 * Extends the general symbol table with maps of DTD entities and notations, filled as the parser
 * reports declarations. Entities are copied into each validation context initialised from this
 * table, and that context is also flagged as DTD-based. Notations are served by getNotation. In
 * either map, a later declaration under an existing name replaces the earlier one.
 */
package com.drabenix.validation.compiler.dtd;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Notation;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.io.EntityListener;
import com.drabenix.xml.io.NotationListener;
import com.drabenix.xml.parser.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A symbol table for DTDs that records the declared entities and notations.
 */
public class DTDSymbolTable
        extends SymbolTable
        implements EntityListener, NotationListener {

    /**
     * The entity declarations, keyed by name.
     */
    protected final Map m_entities = new HashMap();

    /**
     * The notation declarations, keyed by name.
     */
    protected final Map m_notations = new HashMap();

    public DTDSymbolTable(QNameTable nameTable) {
        super(nameTable);
    }

    public DTDSymbolTable(QNameTable nameTable, int mode) {
        super(nameTable, mode);
    }

    /**
     * @see com.drabenix.xml.io.EntityListener#entityDeclared(Entity)
     */
    public final void entityDeclared(Entity entity) {
        // Keyed by entity.getName(); the Entity object itself is stored as given.
        m_entities.put(entity.getName(), entity);
    }

    /**
     * @see com.drabenix.xml.io.NotationListener#notationDeclaration(com.drabenix.util.xml.QName, boolean, com.drabenix.util.CharArrayReference,
     *      com.drabenix.util.CharArrayReference)
     */
    public final void notationDeclaration(QName name, boolean publicID, CharArrayReference base, CharArrayReference systemID) {
        assert name != null : "DTDSymbolTable::generalEntityDeclaration(): entity is null.";

        // The base and system identifier are stored as copies, and either may be null. The
        // publicID flag is not kept in the Notation.
        m_notations.put(
                name,
                new Notation(name, base != null ? base.copy(true) : null,
                        systemID != null ? systemID.copy(true) : null));
    }

    /**
     * @see com.drabenix.validation.SymbolTable#initContext(com.drabenix.validation.ValidationContext)
     */
    @Override
    public final void initContext(ValidationContext context) {
        // The superclass sets up the context before the DTD entities are added and the context is
        // marked as DTD-based.
        super.initContext(context);
        // Copy all entities declared in the DTD to the context
        Iterator it = m_entities.values().iterator();
        while (it.hasNext()) {
            context.addEntity((Entity) it.next());
        }

        context.markIsDTDBased(true);
    }

    /**
     * @see com.drabenix.validation.SymbolTable#getNotation(QName)
     */
    @Override
    public final Notation getNotation(QName name) {
        assert name != null : "ValidationContext::getNotation(): name is null.";
        if (m_notations != null) {
            // Unknown names yield null.
            return (Notation) m_notations.get(name);
        }

        return null;
    }

}
