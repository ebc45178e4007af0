package com.drabenix.util;

import java.io.IOException;
import java.io.Writer;

/**
 * A unit of work in progress, such as an entity expansion or a schema include, kept on an
 * ExecutionStack.
 */
public interface ExecutionUnit {

	/**
	 * Returns where the unit stands.
	 *
	 * @return	the element describing the unit, or null
	 */
	com.drabenix.util.StackTraceElement getStackTraceElement();

	/**
	 * Writes a description of the unit.
	 *
	 * @param sink			where the description goes
	 * @throws IOException	when the sink fails
	 */
	void describe(Writer sink) throws IOException;

	/**
	 * Asks the unit to stop.
	 *
	 * @param details	the request
	 */
	void cancel(CancellationRequest details);

	/**
	 * True when the unit is interactive.
	 *
	 * @return	whether it is interactive
	 */
	boolean isInteractive();
}
