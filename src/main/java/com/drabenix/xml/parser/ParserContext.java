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
 * The environment a parse runs in: the shared name table and prefix mapping, buffers, options,
 * the sink for diagnostics and the way documents and external entities are read.
 */
public interface ParserContext {

    /**
     * @return the name table shared by every parser using this context.
     */
    QNameTable getNameTable();

    /**
     * @return the one mutable prefix mapping of this context.
     */
    PrefixMapping getPrefixMapping();

    /**
     * @return the allocator of character buffers.
     */
    BufferAllocator getBufferAllocator();

    /**
     * @return the stack of units in progress, or null when none is kept.
     */
    ExecutionStack getExecutionStack();

    /**
     * @param name the option name, one of the ParserOptions constants.
     * @return the option value, or null when the option is unset.
     */
    CharArrayReference getOption(QName name);

    /**
     * Records a diagnostic.
     *
     * @param priority 1 fatal, 2 error, 4 warning, 8 info, 16 debug.
     * @param message the diagnostic.
     * @return false when the reporter must throw the exception instead.
     */
    boolean addMessage(int priority, TLMessageEnabled message);

    /**
     * @return the base URI against which relative names are read, or null.
     * @throws TLException if the base cannot be determined.
     */
    CharArrayReference getBaseURI() throws TLException;

    /**
     * Opens a resource.
     *
     * @param uri the resource name.
     * @return the open stream.
     * @throws IOException if the resource cannot be read.
     * @throws TLException on other failures.
     */
    InputStream read(CharArrayReference uri) throws IOException, TLException;

    /**
     * Opens the first of the hinted resources that can be read, then the uri.
     *
     * @param uri the resource name, tried last.
     * @param hints other names to try first.
     * @return the open stream.
     * @throws IOException if the resource cannot be read.
     * @throws TLException on other failures.
     */
    InputStream read(CharArrayReference uri, Iterator<CharArrayReference> hints) throws IOException, TLException;

    /**
     * Parses a resource into an output sequence.
     *
     * @param uri the resource name.
     * @param outputSequence the sink of the parse events.
     * @throws IOException if the resource cannot be read.
     * @throws TLException on parse failures.
     */
    void read(CharArrayReference uri, OutputSequence outputSequence) throws IOException, TLException;

    /**
     * Parses the first of the hinted resources that can be read, then the uri.
     *
     * @param uri the resource name, tried last.
     * @param hints other names to try first.
     * @param outputSequence the sink of the parse events.
     * @throws IOException if the resource cannot be read.
     * @throws TLException on parse failures.
     */
    void read(CharArrayReference uri, Iterator<CharArrayReference> hints, OutputSequence outputSequence)
        throws IOException, TLException;
}
