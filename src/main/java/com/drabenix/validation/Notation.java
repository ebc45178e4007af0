/*
 * Holds a notation's QName with its public and system identifiers, set once in the constructor and
 * returned as stored by the getters.
 */
package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

public class Notation {
    
    private QName m_name;
    private CharArrayReference m_publicId;
    private CharArrayReference m_systemId;
    
    public Notation(final QName name, final CharArrayReference publicId, final CharArrayReference systemId) {
        // Only the name is checked, and only with assertions enabled; either identifier may be
        // null.
        assert (name != null) : "Notation(): name is null.";
        
        m_name = name;
        m_publicId = publicId;
        m_systemId = systemId;
    }
    
    public final QName getName() {
        return m_name;
    }
    
    public final CharArrayReference getPublicId() {
        return m_publicId;
    }
    
    public final CharArrayReference getSystemId() {
        return m_systemId;
    }
}
