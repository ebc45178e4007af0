package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;

/**
 * One prefix to namespace binding of a prefix mapping.
 */
public interface MappedNamespace {

    /**
     * @return the prefix, or null for the default namespace.
     */
    CharArrayReference getPrefix();

    /**
     * @return the namespace URI bound to the prefix.
     */
    CharArrayReference getNamespaceURI();

    /**
     * @param origin the owner to compare with.
     * @return true if the binding was made by that owner.
     */
    boolean isIdentity(Object origin);
}
