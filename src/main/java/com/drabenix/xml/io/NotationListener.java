package com.drabenix.xml.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

/**
 * Receives the notation declarations a DTD parser reads.
 */
public interface NotationListener {

    /**
     * @param name the notation name.
     * @param isPublicId true if the first identifier is a public identifier.
     * @param publicOrSystemId the public identifier, or the system identifier when there is none.
     * @param systemId the system identifier following a public identifier, or null.
     */
    void notationDeclaration(QName name, boolean isPublicId, CharArrayReference publicOrSystemId,
        CharArrayReference systemId);
}
