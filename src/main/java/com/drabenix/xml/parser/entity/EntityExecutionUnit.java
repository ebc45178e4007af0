package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionUnit;
import com.drabenix.util.StackTraceElement;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;

import java.io.IOException;
import java.io.Writer;

/**
 * The reading of an external entity, as a unit of the execution stack. It also passes the
 * diagnostics raised while reading on to a listener, keeping the last position it was given.
 */
public class EntityExecutionUnit implements ExecutionUnit, ErrorListener {

    private final ErrorListener m_listener;

    private final Entity m_entity;

    private final CharArrayReference m_systemId;

    private int m_line = -1;

    private int m_offset = -1;

    /**
     * @param listener the listener the diagnostics go to.
     * @param entity the entity being read.
     * @param systemId the system identifier it is read from.
     */
    public EntityExecutionUnit(ErrorListener listener, Entity entity, CharArrayReference systemId) {
	assert listener != null : "EntityExecutionUnit(): listener is null.";
	assert entity != null : "EntityExecutionUnit(): entity is null.";

	m_listener = listener;
	m_entity = entity;
	m_systemId = systemId;
    }

    private String text() {
	return "Entity [" + m_entity.getName() + "] @ [" + m_systemId + "]";
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#getStackTraceElement()
     */
    public StackTraceElement getStackTraceElement() {
	return new StackTraceElement(text(), m_line, m_offset);
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#describe(Writer)
     */
    public void describe(Writer writer) throws IOException {
	writer.write(text());
    }

    /**
     * Reading an entity cannot be cancelled.
     *
     * @see com.drabenix.util.ExecutionUnit#cancel(CancellationRequest)
     */
    public void cancel(CancellationRequest request) {
    }

    /**
     * @see com.drabenix.util.ExecutionUnit#isInteractive()
     */
    public boolean isInteractive() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#warning(TLException)
     */
    public void warning(TLException exception) throws TLException {
	m_listener.warning(exception);
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#error(TLException)
     */
    public void error(TLException exception) throws TLException {
	m_listener.error(exception);
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#fatal(TLException)
     */
    public void fatal(TLException exception) throws TLException {
	m_listener.fatal(exception);
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#info(TLException)
     */
    public void info(TLException exception) throws TLException {
	m_listener.info(exception);
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#debug(TLException)
     */
    public void debug(TLException exception) throws TLException {
	m_listener.debug(exception);
    }

    /**
     * @see com.drabenix.xml.parser.ErrorListener#locateAt(int, int)
     */
    public void locateAt(int line, int offset) {
	m_line = line;
	m_offset = offset;
	m_listener.locateAt(line, offset);
    }
}
