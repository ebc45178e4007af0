package com.drabenix.validation.exception;

/**
 * Receives the schema exceptions raised during processing and decides whether each one stops it.
 */
public interface ExceptionContext
{
	/**
	 * Adds an exception to this context.
	 * @param ex the exception
	 * @throws SchemaException when the context does not keep the exception and rethrows it
	 */
	void add(SchemaException ex) throws SchemaException;
}
