package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.parser.common.Attributes;

/**
    AbstractInheritedContextElementHandler
    A convenience class that passes the inherited context information from the parent node on to the children
    nodes. This class should be used in situations where a handler wishes to processes some portion of the
    document but wishes that the inherited context information be passed to children handlers.
 */
public abstract class AbstractInheritedContextElementHandler
    extends AbstractElementHandler
    {
    /**
        Called when an element within a document is entered.

        @param globalContext The current globalContext for the error processing
        @param inherited The inherited information from upper elements, if any, otherwise null.
        @param namespaceURI The namespace for this element as a UNICODE string
        @param qname The (qualified) name for the element
        @param componentDecl The element component declaration, or <tt>null</tt> if none.
        @param attrs The attributes
        @return The inherited information, unchanged.
     */

    @Override
	public Object startElement(
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference namespaceURI,
        QName qname,
        SchemaComponent componentDecl,
        Attributes attrs,
        boolean terminal)
        throws TLException
        {
        // Passes the parent's context through unchanged, so child handlers see the same object
        // their grandparent produced. It is null if no ancestor supplied one.
        return inherited;
        }
    }
