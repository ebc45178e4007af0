package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.types.TypedValue;

/**
    AbstractElementHandler
    A skeletal implementation of the <tt>ElementHandler</tt> interface. This class implements all optional methods
    of the <tt>ElementHandler</tt> for your convenience.
    <p>
        To use this class, you need to make the following minimal effort:
       <ul>
            <li>
                To provide an implementation of the <tt>ElementHandler.startElement</tt>. In almost every situation,
                you will need to override this method.
            </li>
            <li>
                To provide an implementation of the <tt>ElementHandler.endElement</tt> method if you maintain any
                state particular to this element event.
            </li>
            <li>
                To provide static <tt>getInstance()</tt> class method that returns a instance of you implementation
                class.
            </li>
            <li>
                To override any other <tt>ElementHandler</tt> methods for which you wish to provide specific logic, or
                which the default implementation ignores.
            </li>
        </ul>
 */
public abstract class AbstractElementHandler
    implements ElementHandler
    {
    /**
        Signals to the streaming infrastructure if this element handler wishes to receive element text content
        in a streaming manner or, alternatively, in a DOM node where node chunks are provided. The default
        implemention of this method returns <tt>true</tt>.

        @return true if streaming is supported; otherwise false.
     */
    public boolean isContentStreamingAllowed()
        {
        // Default opts in to chunked text delivery, so text(…, terminal) may be called more than
        // once per element.
        return true;
        }

    /**
        Signals to the streaming infrastructure if this element handler wishes to receive attributes in a streaming
        manner or, alternatively, as a formal DOM node. The default implemention of this method returns <tt>true</tt>.

        @return true if streaming is supported; otherwise false.
     */
    public boolean isAttributeStreamingAllowed()
        {
        // Default opts in to attribute delivery in streamed form rather than as a DOM node.
        return true;
        }

    /**
    Called when an element within a document is entered.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the element
    @param schemaComponent schemaComponent for the element, if there is one, otherwise null.
    @param attrs The <tt>Attributes</tt> for this event.
    @return An object associated with this element that will be passed into subsequent event handlers. Returns null
            by default.
     */

    @Override
	public Object startElement (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference namespaceURI,
        QName qname,
        SchemaComponent schemaComponent,
        Attributes  attrs,
        boolean terminal)
        throws TLException
        {
        // Returning null gives child handlers a null inherited value and passes null as generated
        // to endElement. Subclasses that need per-element state should return it here instead of
        // storing it in fields, as the ElementHandler contract asks.
        return null;
        }

    /**
      Called when an element within a document is exited.

      @param globalContext The current globalContext for the error processing
      @param inherited The inherited information from upper elements, if any, otherwise null.
      @param generated Any information that this handler may have generated.
     */

    @Override
	public void endElement (
        GlobalContext globalContext,
        Object inherited,
        Object generated)
        throws TLException
        {
        }

    /**
    Called when a single attribute within an element is encountered

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the attribute
    @param componentDecl The component declaration for the attribute
    @param value The (safe) string representation of this attribute's value
     */

    @Override
	public void attribute (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference namespaceURI,
        QName          qname,
        SchemaComponent componentDecl,
        CharArrayReference     value,
        boolean terminal)
        throws TLException
        {
        }

    /**
    Called when a single typed attribute within an element is encountered. A typed attribute is one for which
    the schema validation processor was able to determine the type based on its name and/or schema definition.
    Forwards the value to the untyped <tt>attribute</tt> callback as a terminal chunk.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param namespaceURI The namespace for this element as a UNICODE string
    @param qname The (qualified) name for the attribute
    @param componentDecl The component declaration for the attribute
    @param value The typed value of this attribute
     */

    @Override
	public void attribute (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference namespaceURI,
        QName qname,
        SchemaComponent componentDecl,
        TypedValue value)
        throws TLException
        {
        // The typed value is passed to the streaming overload as one chunk with terminal set to
        // true. This compiles only because TypedValue can be used as a CharArrayReference. A
        // subclass that overrides only the streaming attribute callback therefore also receives
        // typed values, each as a single final chunk.
        attribute(globalContext, inherited, namespaceURI, qname, componentDecl, value, true);
        }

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

    @Override
	public void namespace (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference prefix,
        CharArrayReference uri,
        boolean terminal)
        throws TLException
        {
        }

    /**
    Called when simple element content is encountered. This method is called if the <tt>isContentStreamingAllowed()</tt>
    method above returns <tt>true</tt> and may be invoked multiple times depending on the size and nature of the XML
    document. For the full content or non-streamed content, use the <tt>text(TypedValue)</tt> method.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param text The (safe) string representation of this element's value
     */
    @Override
	public void text (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     text,
        boolean terminal)
        throws TLException
        {
        }

    /**
       Called when an element with typed content is encountered. A typed element is one for which
       the schema validation processor was able to determine the type based on its name and/or schema definition.
       Forwards the value to the untyped <tt>text</tt> callback as a terminal chunk.

       @param globalContext The current globalContext for the error processing
       @param inherited The inherited information from upper elements, if any, otherwise null.
       @param typedValue The typed value of this element
     */

    @Override
	public void text (
        GlobalContext globalContext,
        Object inherited,
        TypedValue typedValue)
        throws TLException
        {
        // Same forwarding as for typed attributes: the whole typed value reaches the streaming
        // text callback once, marked terminal. Overriding only that callback is enough to see both
        // typed and untyped content.
        text(globalContext, inherited, typedValue, true);
        }

    /**
	Comment event to process.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param text The comment text
     */

    @Override
	public void comment (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference text,
        boolean terminal)
        throws TLException
        {
        }

    /**
	Processing instruction event to process.

    @param globalContext The current globalContext for the error processing
	@param inherited The inherited information from upper elements, if any, otherwise null.
    @param target The processing instruction target
    @param data The processing instruction data
     */

    @Override
	public void processingInstruction (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference target,
        CharArrayReference data,
        boolean terminal)
        throws TLException
        {
        }

    /**
     * Called when binary fragments are encountered. NOTE: This is a synchronous callback that requires the
     * consumer of this callback to complete it's processing before control is returned to the producer. If in doubt,
     * it is safer to copy the underlying data into another buffer.
     *
     * @param globalContext The current globalContext for the error processing
     * @param inherited The inherited information from upper elements, if any, otherwise null.
     * @param value The namespace of the fragment
     * @param buffer The binary data
     * @param terminal <tt>true</tt> if this is the last fragment
     * @throws TLException If the fragment cannot be processed.
     */

    @Override
	public void binary (
        GlobalContext  globalContext,
        Object         inherited,
        CharArrayReference     value,
        ByteArrayReference           buffer,
        boolean terminal)
        throws TLException
        {
        }

    /**
    CDATA within an element to process.

    @param globalContext The current globalContext for the error processing
    @param inherited The inherited information from upper elements, if any, otherwise null.
    @param text The CDATA text
     */

    @Override
	public void cdata (
        GlobalContext globalContext,
        Object inherited,
        CharArrayReference text,
        boolean terminal)
        throws TLException
        {
        }
    }
