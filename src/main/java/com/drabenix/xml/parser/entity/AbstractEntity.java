package com.drabenix.xml.parser.entity;

import com.drabenix.util.CancellationRequest;
import com.drabenix.util.StackTraceElement;
import com.drabenix.xml.parser.Entity;

import java.io.IOException;
import java.io.Writer;

/**
 * Base of the entities: the execution-unit view of an entity and its declaration position.
 */
public abstract class AbstractEntity implements Entity {

    /** True if the entity was declared in the external DTD subset. */
    protected boolean m_isFromExternalSubset;

    /**
     * @return a short description such as "General Entity [name]".
     */
    protected abstract String describe();

    /**
     * @return the line of the declaration, or -1 when unknown.
     */
    protected int getLineNumber() {
	return -1;
    }

    /**
     * @return the offset of the declaration in its line, or -1 when unknown.
     */
    protected int getLineOffset() {
	return -1;
    }

    /**
     * @return true; only an unparsed general entity says otherwise.
     * @see com.drabenix.xml.parser.Entity#isParsed()
     */
    public boolean isParsed() {
	return true;
    }

    /**
     * @return false; the external entities say otherwise.
     * @see com.drabenix.xml.parser.Entity#isExternal()
     */
    public boolean isExternal() {
	return false;
    }

    /**
     * @return false; the built-in entities say otherwise.
     * @see com.drabenix.xml.parser.Entity#isBuiltIn()
     */
    public boolean isBuiltIn() {
	return false;
    }

    /**
     * @return false; the general entities say otherwise.
     * @see com.drabenix.xml.parser.Entity#isIncludedAsMarkup()
     */
    public boolean isIncludedAsMarkup() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isFromExternalSubset()
     */
    public boolean isFromExternalSubset() {
	return m_isFromExternalSubset;
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#getStackTraceElement()
     */
    public StackTraceElement getStackTraceElement() {
	return new StackTraceElement(describe(), getLineNumber(), getLineOffset());
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#describe(Writer)
     */
    public void describe(Writer writer) throws IOException {
	writer.write(describe());
    }

    /**
     * Expanding an entity cannot be cancelled.
     *
     * @see com.drabenix.util.ExecutionUnit#cancel(CancellationRequest)
     */
    public void cancel(CancellationRequest request) {
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#isInteractive()
     */
    public boolean isInteractive() {
	return true;
    }
}
