package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Pair;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;

/**
 * Implements a {@link AbstractOutputSequence} delegating all calls to another {@link OutputSequence}.
 * This class provides {@link #onClose()} and {@link #endElement(QName, Object, Object)} hooks.
 * @param <E> The user defined type of the per depth objects. Idea is to deliver client objects
 * in {@link #endElement(QName, Object, Object)}.
 */
public class DelegatingStackOutputSequence<E> extends AbstractOutputSequence {
    /** the underlying OutputSequence */
    private OutputSequence m_delegate;

    /** the end element stack */
    private final Stack<Pair<QName, E>> m_stack;
    /** the free elements */
    private final Stack<Pair<QName, E>> m_free;

    /**
     * Initializes the {@link DelegatingStackOutputSequence}.
	 * The {@link OutputSequence} to delegate to gets set to {@link NullOutputSequence}.
     */
    protected DelegatingStackOutputSequence() {
        // With this constructor every *Impl method that is not overridden forwards its event to
        // NullOutputSequence.
        this(NullOutputSequence.getInstance());
    }

    /**
     * Initializes the {@link DelegatingStackOutputSequence} with the given {@link OutputSequence} to delegate to.
     * @param delegate The {@link OutputSequence} to delegate to, must not be <code>null</code>.
     * {@link NullOutputSequence} can be used instead of <code>null</code>.
     */
    protected DelegatingStackOutputSequence(OutputSequence delegate) {
        // The delegate is fixed for the lifetime of this object; no method here replaces it, and
        // it is not checked for null.
        m_delegate = delegate;
        // m_stack holds one pair per open element, outermost at the bottom. m_free keeps popped
        // pairs for reuse, so the number of pairs ever created never exceeds the deepest nesting
        // reached.
        m_stack = new Stack<Pair<QName, E>>();
        m_free = new Stack<Pair<QName, E>>();
    }

    /**
     * Stores the given document.
     * <p>
     * A generic document node consist of a document start, the children, and the document end.
     * For these children the same rules apply as for every element.
     * @see #storeDocument(CharArrayReference, com.drabenix.xml.io.PropertyAccessor)
     */
    public final void storeDocument(CharArrayReference uri) throws TLException {
        // close(-1) ends every element still open, innermost first, with an endElement call for
        // each, before the new document is passed on.
        close(-1);
        storeDocumentImpl(uri, NullPropertyAccessor.getInstance());
    }

    /**
     * Stores the given document.
     * <p>
     * A generic document node consist of a document start, the children, and the document end.
     * For these children the same rules apply as for every element.
     * @see #storeDocument(CharArrayReference)
     */
    public final void storeDocument(CharArrayReference uri, PropertyAccessor propertyAccessor) throws TLException {
        close(-1);
        storeDocumentImpl(uri, propertyAccessor);
    }

    /**
     * Ends the current document.
     */
    public final void endDocument() throws TLException {
        // All open elements are ended first, so every endElement fires before the delegate sees
        // the document end.
        close(-1);
        endDocumentImpl();
    }

    /**
     * Stores the binary for the current node.
     */
    public final void storeBinary(int index, CharArrayReference namespaceUri, byte[] value, int offset, int length, int type, boolean last) throws TLException {
        // The int argument is used as the depth of the new node: every open element at that depth
        // or deeper is ended before the node is forwarded.
        close(type);
        storeBinaryImpl(index, namespaceUri, value, offset, length, type, last);
    }

    /**
     * Stores the CData for the current node.
     */
    public final void storeCData(int index, CharArrayReference value, int type, boolean last) throws TLException {
        close(type);
        storeCDataImpl(index, value, type, last);
    }

    /**
     * Stores the comment for the current node.
     */
    public final void storeComment(int index, CharArrayReference value, int type, boolean last) throws TLException {
        close(type);
        storeCommentImpl(index, value, type, last);
    }

    /**
     * Stores the element for the current node.
     */
    public final void storeElement(int index, CharArrayReference namespaceUri, QName qName, int type, ElementAnnotation annotation, boolean last) throws TLException {
        // Example, root at depth 0: an element at 0 leaves the stack at size 1; a child at 1 pops
        // nothing and gives size 2; a sibling at 1 pops the first child, whose endElement fires,
        // and the push gives size 2 again.
        close(type);
        storeElementImpl(index, namespaceUri, qName, type, annotation, last);
        // Pushed only after storeElementImpl returns, so during that call getElementInScope()
        // still reports the parent. If the call throws, the element never enters the stack and no
        // endElement fires for it.
        m_stack.push(pair(qName));
    }

    /**
     * Stores the element and the attributes for the current node.
     */
    public final void storeElement(int index, CharArrayReference namespaceUri, QName qName, int type, ElementAnnotation annotation, Attributes attributes, boolean last) throws TLException {
        close(type);
        storeElementImpl(index, namespaceUri, qName, type, annotation, attributes, last);
        // Same order as the other overload: close, forward, then push.
        m_stack.push(pair(qName));
    }

    /**
     * Stores the namespace for the current node.
     */
    public void storeNamespace(int index, CharArrayReference prefix, CharArrayReference namespaceUri, int type, AttributeMarkup markup, boolean last) throws TLException {
        // Namespaces and attributes neither close nor push, so the element just stored stays in
        // scope and onClose is not called for them. They go straight to the delegate, past any
        // *Impl override.
        m_delegate.storeNamespace(index, prefix, namespaceUri, type, markup, last);
    }

    /**
     * Stores the attribute for the current node.
     */
    public void storeAttribute(int index, CharArrayReference namespaceUri, QName qName, CharArrayReference value, int type, TypeAnnotation annotation, AttributeMarkup markup, boolean last) throws TLException {
        m_delegate.storeAttribute(index, namespaceUri, qName, value, type, annotation, markup, last);
    }

    /**
     * Stores the processing instruction for the current node.
     */
    public final void storePI(int index, CharArrayReference namespaceUri, CharArrayReference name, int type, CharArrayReference value, boolean last) throws TLException {
        close(type);
        storePIImpl(index, namespaceUri, name, type, value, last);
    }

    /**
     * Stores the text for the current node.
     */
    public final void storeText(int index, CharArrayReference value, int type, boolean last) throws TLException {
        close(type);
        storeTextImpl(index, value, type, last);
    }

    /**
     * Stores the whitespace for the current node.
     */
    public final void storeWhiteSpace(int index, CharArrayReference value, int type, boolean last) throws TLException {
        close(type);
        storeWhiteSpaceImpl(index, value, type, last);
    }

    /**
     * Stores a {@link com.drabenix.xml.types.TypedValue} for the current node.
     */
    public final void storeTypedValue(TypedValue typedValue) throws TLException {
        // A typed value also ends every open element, as the document events do.
        close(-1);
        storeTypedValueImpl(typedValue);
    }

    /**
     * Can be used to indicate that this {@link OutputSequence} is done forever. Once a {@link OutputSequence} has been set to completed, any drop of parsed data might not be given any notice,
     * since it has to assume that no more data will be given.
     */
    public final void setComplete() throws TLException {
        // Ending all open elements first means every endElement callback has fired before
        // setCompleteImpl runs.
        close(-1);
        setCompleteImpl();
    }

    private Pair<QName, E> pair(QName qName) {
        // Reuses a freed pair when one exists, so no pair is allocated at a depth that was reached
        // before.
        Pair<QName, E> pair = m_free.isEmpty() ? new Pair<QName, E>() : m_free.pop();
        pair.setKey(qName);
        // The reused pair's old user object is handed to getUserObject as previous, so a subclass
        // can recycle it. With the default hook the value becomes null.
        pair.setValue(getUserObject(qName, pair.getValue()));
        return pair;
    }

    /**
     * Hook to provide user objects for every depth.
     * This hook is only called, if a new depth has been reached.
     * @param qQName The {@link QName} for the new depth level.
     * @param previous The user object previously held by the reused stack entry, or <code>null</code> for a new entry.
     * @return The user object for the new depth.
     */
    protected E getUserObject(QName qQName, E previous) {
        return null;
    }

    /**
     * Hook that is notified if a depth is closed.
     * Subclasses can register user objects with the stack depths to be notified here.
     * @param qName The {@link QName} with the depth to be closed.
     * @param parent The user object of the parent depth, or <code>null</code> if no parent exists.
     * @param user The user object for this depth level.
     */
    protected void endElement(QName qName, E parent, E user) throws TLException {
    }

    /**
     * Pops while the stack holds more than depth entries. Depth -1 empties it; depth 2 on a stack
     * of 4 ends the two innermost elements.
     */
    private void close(int depth) throws TLException {
        // Runs on every call, even when nothing is popped.
        onClose();
        while (!m_stack.isEmpty() && depth < m_stack.getSize()) {
            Pair<QName, E> p1 = m_stack.pop();
            // Peeked after the pop, so this is the parent of the closed element, or null once the
            // outermost element closes.
            Pair<QName, E> p2 = m_stack.peek();
            // The pair is freed before endElement runs. Its name and user object are read out as
            // arguments first, so the callback still gets them even if it stores new elements that
            // reuse this pair.
            m_free.push(p1);
            endElement(p1.getA(), p2 != null ? p2.getB() : null, p1.getB());
        }
    }

    /**
     * Hook to notify overloading classes.
     * Called before the stack is actually closed.
     */
    protected void onClose() throws TLException {
    }

    /**
     * Provides the {@link QName} in current scope.
     * @return The {@link QName} for the depth currently in scope.
     */
    protected final QName getElementInScope() {
        // peek yields null on an empty stack, as close relies on, so this needs at least one open
        // element.
        return m_stack.peek().getA();
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeDocument(CharArrayReference, com.drabenix.xml.io.PropertyAccessor)}
     * which is called once the stack is closed and the data are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeDocument(CharArrayReference, com.drabenix.xml.io.PropertyAccessor)}.
     * @see DelegatingStackOutputSequence#storeDocument(CharArrayReference, com.drabenix.xml.io.PropertyAccessor)
     */
    protected void storeDocumentImpl(CharArrayReference uri, PropertyAccessor propertyAccessor) throws TLException {
        m_delegate.storeDocument(uri, propertyAccessor);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#endDocument()} which is called once the stack is closed and the data are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#endDocument()}.
     * @see DelegatingStackOutputSequence#endDocument()
     */
    protected void endDocumentImpl() throws TLException {
        m_delegate.endDocument();
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeBinary(int, CharArrayReference, byte[], int, int, int, boolean)} which is called once the stack is closed and the data
     * are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeBinary(int, CharArrayReference, byte[], int, int, int, boolean)}.
     * @see DelegatingStackOutputSequence#storeBinary(int, CharArrayReference, byte[], int, int, int, boolean)
     */
    protected void storeBinaryImpl(int index, CharArrayReference name, byte[] array, int offset, int length, int encoding, boolean composite) throws TLException {
        m_delegate.storeBinary(index, name, array, offset, length, encoding, composite);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeCData(int, CharArrayReference, int, boolean)} which is called once the stack is closed and the data are ready to be
     * streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeCData(int, CharArrayReference, int, boolean)}.
     * @see DelegatingStackOutputSequence#storeCData(int, CharArrayReference, int, boolean)
     */
    protected void storeCDataImpl(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_delegate.storeCData(index, data, flags, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)} which is called once the stack is closed and the data are
     * ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)}.
     * @see DelegatingStackOutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    protected void storeCommentImpl(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_delegate.storeComment(index, data, flags, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)} which is called once the stack is closed and the
     * data are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)}.
     * @see DelegatingStackOutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)
     */
    protected void storeElementImpl(int index, CharArrayReference name, QName prefix, int length, ElementAnnotation annotation, boolean last) throws TLException {
        m_delegate.storeElement(index, name, prefix, length, annotation, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, Attributes, boolean)} which is called once the stack is closed
     * and the data are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, Attributes, boolean)}.
     * @see DelegatingStackOutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, Attributes, boolean)
     */
    protected void storeElementImpl(int index, CharArrayReference prefix, QName name, int length, ElementAnnotation annotation, Attributes attributes, boolean last) throws TLException {
        m_delegate.storeElement(index, prefix, name, length, annotation, attributes, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)} which is called once the stack is closed
     * and the data are ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)}.
     * @see DelegatingStackOutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)
     */
    protected void storePIImpl(int index, CharArrayReference name, CharArrayReference target, int length, CharArrayReference value, boolean last) throws TLException {
        m_delegate.storePI(index, name, target, length, value, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)} which is called once the stack is closed and the data are ready to
     * be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)}.
     * @see DelegatingStackOutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    protected void storeTextImpl(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_delegate.storeText(index, data, flags, last);
    }

    /**
     * Implementation of {@link DelegatingStackOutputSequence#storeWhiteSpace(int, com.drabenix.util.CharArrayReference, int, boolean)} which is called once the stack is closed and the data are
     * ready to be streamed.
     * <p>
     * The default implementation just delegates all parameters to {@link OutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)}.
     * @see DelegatingStackOutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)
     */
    protected void storeWhiteSpaceImpl(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_delegate.storeText(index, data, flags, last);
    }

    /**
     * @see DelegatingStackOutputSequence#storeTypedValue(TypedValue)
     */
    protected void storeTypedValueImpl(TypedValue typedValue) throws TLException {
        m_delegate.storeTypedValue(typedValue);
    }

    /**
     * @see DelegatingStackOutputSequence#setComplete()
     */
    protected void setCompleteImpl() throws TLException {
        m_delegate.setComplete();
    }
}
