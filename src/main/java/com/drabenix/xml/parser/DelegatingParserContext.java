/*
 * Wraps a single ParserContext fixed at construction and passes each call, with its arguments,
 * return value and any exception, straight through to it. It keeps no state besides that
 * reference, so the name table, prefix mapping, buffer allocator and execution stack it returns
 * are the wrapped context's own objects, and changes made through them are seen by both. A
 * subclass replaces individual methods while the rest keep forwarding.
 */
package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * A parser context that forwards every call to another context. Subclasses override the calls
 * they change.
 */
public class DelegatingParserContext implements ParserContext {

    /**
     * Final, so every forwarded call reaches the same context for the life of this wrapper.
     */
    private final ParserContext m_delegate;

    /**
     * @param delegate the context that answers every call.
     */
    public DelegatingParserContext(ParserContext delegate) {
	// The check runs only with assertions enabled; without them a null is stored and the first
	// forwarded call throws NullPointerException.
	assert delegate != null : "DelegatingParserContext(): delegate is null.";

	m_delegate = delegate;
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getNameTable()
     */
    public QNameTable getNameTable() {
	// Names interned through this table land in the delegate's table too.
	return m_delegate.getNameTable();
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getPrefixMapping()
     */
    public PrefixMapping getPrefixMapping() {
	return m_delegate.getPrefixMapping();
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getBufferAllocator()
     */
    public BufferAllocator getBufferAllocator() {
	return m_delegate.getBufferAllocator();
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getExecutionStack()
     */
    public ExecutionStack getExecutionStack() {
	return m_delegate.getExecutionStack();
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getOption(QName)
     */
    public CharArrayReference getOption(QName name) {
	return m_delegate.getOption(name);
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#addMessage(int, TLMessageEnabled)
     */
    public boolean addMessage(int priority, TLMessageEnabled message) {
	// The delegate's answer on whether to keep the message is returned unchanged.
	return m_delegate.addMessage(priority, message);
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#getBaseURI()
     */
    public CharArrayReference getBaseURI() throws TLException {
	// A TLException from the delegate propagates as is.
	return m_delegate.getBaseURI();
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#read(CharArrayReference)
     */
    public InputStream read(CharArrayReference uri) throws IOException, TLException {
	return m_delegate.read(uri);
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#read(CharArrayReference, Iterator)
     */
    public InputStream read(CharArrayReference uri, Iterator<CharArrayReference> hints) throws IOException, TLException {
	// The hints iterator is not read here; the delegate alone consumes it.
	return m_delegate.read(uri, hints);
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#read(CharArrayReference, OutputSequence)
     */
    public void read(CharArrayReference uri, OutputSequence outputSequence) throws IOException, TLException {
	m_delegate.read(uri, outputSequence);
    }

    /**
     * @see com.drabenix.xml.parser.ParserContext#read(CharArrayReference, Iterator, OutputSequence)
     */
    public void read(CharArrayReference uri, Iterator<CharArrayReference> hints, OutputSequence outputSequence)
	throws IOException, TLException {
	// The delegate writes into the caller's sequence; nothing is returned.
	m_delegate.read(uri, hints, outputSequence);
    }
}
