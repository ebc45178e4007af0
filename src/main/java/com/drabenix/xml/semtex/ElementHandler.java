package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.types.TypedValue;

/**
    This interface defines the contact between a streaming data handlers an the data routing system.
    <p>
        To implement this interface in a manner that will operate in a multi-threaded environment, you should
        strive to design an implementation of this interface that hold no non-final class variables. In addition,
        any processed information should be provided as the output of the call to this handler. In this way, we can
        stream as much of the document as possible with the least amount of locking. If you must mutate the state of the
        object during it's users please make it an inner class that implements the logic in the startElement method.
        Also, continue not to store any state in the class. Once done, make the inner class immutable and return it in
        the above the startElement method.
    </p>
 */


public interface ElementHandler
    {
    /**
     * Signals to the streaming infrastructure if this element handler wishes to receive element text content
     * in a streaming manner or, alternatively, in a DOM node where node chunks are provided. Returning false
     * signals to the streaming pipeline that elements and text should not be streamed.
     *
     * @return true if streaming is supported; otherwise false.
     */

    public boolean isContentStreamingAllowed();

    /**
     * Signals to the streaming infrastructure if this element handler wishes to receive attributes in a streaming
     * manner or, alternatively, as formal DOM node. Returning false signals to the streaming pipeline that
     * attributes should not be streamed.
     *
     * @return true if streaming is supported; otherwise false.
     *
     */

     public boolean isAttributeStreamingAllowed();

    /**
	Called when an element within a document is encountered.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the element
    @param componentDecl The component declaration for the element, if available.
    @param attrs The <tt>Attributes</tt> for this event.
    @return An object associated with this element that will be passed into subsequent event handlers. In some
            instances the input parameter inherited may be null, in otherwise returning an object during
            the startElement() call is necessary.
     */

    public Object startElement (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference namespaceURI,
        QName qname,
        SchemaComponent componentDecl,
        Attributes attrs,
        boolean terminal)
        throws TLException; //! Externalize error messages

    /**
	Called when an element within a document is exited.

    @param globalContext The current globalContext for the error processing
	@param inherited The inherited information from upper elements, if any, otherwise null.
	@param generated Any information that this handler may have generated.
     */

    public void endElement (
        GlobalContext globalContext,
        Object inherited,
        Object generated)
        throws TLException; //! Externalize error messages

    /**
	Called when a single attribute within an element is encountered

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the attribute
    @param componentDecl The component declaration for the attribute
    @param value The (safe) string representation of this attribute's value
     */
    public void attribute (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference namespaceURI,
        QName          qname,
        SchemaComponent componentDecl,
        CharArrayReference           value,
        boolean terminal)
        throws TLException; // ! Externalize error messages

    /**
    Called when a single typed attribute within an element is encountered. A typed attribute is one for which
    the schema validation processor was able to determine the type based on its name and/or schema definition.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the attribute
    @param componentDecl The component declaration for the attribute
    @param value The typed value of this attribute
     */
    public void attribute (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference namespaceURI,
        QName          qname,
        SchemaComponent componentDecl,
        TypedValue         value)
        throws TLException; // ! Externalize error messages

    /**
     * Called when a single namespace attribute is encountered
     *
     * @param globalContext The current globalContext for the error processing
     * @param inherited The inherited information from upper elements, if any, otherwise null.
     * @param prefix The namespace prefix
     * @param uri The namespace URI
     *
     * @throws TLException If the namespace cannot be processed.
     */

    void namespace (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference prefix,
        CharArrayReference uri,
        boolean terminal)
        throws TLException;

    /**
	Called when simple element content is encountered

    @param globalContext The current globalContext for the error processing
	@param inherited The inherited information from upper elements, if any, otherwise null.
    @param text The (safe) string representation of this element's value
     */
    public void text (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     text,
        boolean terminal)
        throws TLException; //! Externalize  error messages

    /**
	Called when an element with typed content is encountered. A typed element is one for which
    the schema validation processor was able to determine the type based on its name and/or schema definition.

    @param globalContext The current globalContext for the error processing
	@param inherited The inherited information from upper elements, if any, otherwise null.
    @param typedValue The typed value of this element
     */
    public void text (
        GlobalContext  globalContext,
        Object         inherited,
        TypedValue     typedValue)
        throws TLException; //! Externalize  error messages

    /**
	Comment event to process.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param text The comment text
     */
    public void comment (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     text,
        boolean terminal)
        throws TLException; // ! Externalize error messages

    /**
	Processing instruction event to process.

    @param globalContext The current globalContext for the error processing
	@param inherited The inherited information from upper elements, if any, otherwise null.
    @param target The processing instruction target
    @param data The processing instruction data
     */

    public void processingInstruction (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     target,
        CharArrayReference     data,
        boolean terminal)
        throws TLException; // ! Externalize error messages

    /**
     * Called when binary fragments are encountered. NOTE: This is a synchronous callback that requires the
     * consumer of this callback to complete it's processing before control is returned to the producer. If in doubt,
     * it is safer to copy the underlying data into another buffer.
     *
     * @param globalContext The current globalContext for the error processing
     * @param inherited The inherited information from upper elements, if any, otherwise null.
     * @param namespace The namespace of the fragment
     * @param buffer The binary data
     * @param terminal <tt>true</tt> if this is the last fragment
     * @throws TLException If the fragment cannot be processed.
     */

    public void binary (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference namespace,
        ByteArrayReference buffer,
        boolean terminal)
        throws TLException;

    /**
     	CDATA within an element to process.

        @param globalContext The current globalContext for the error processing
        @param inherited The inherited information from upper elements, if any, otherwise null.
        @param text The CDATA text
     */
    public void cdata (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     text,
        boolean terminal)
        throws TLException; // ! Externalize error messages

    }
