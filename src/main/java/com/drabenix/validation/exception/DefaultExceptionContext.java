package com.drabenix.validation.exception;

/**
 * The default implementation of the exception context. The exception context's
 * default behavior is to throw the exception provided to the add() method
 * 
 */
public class DefaultExceptionContext implements ExceptionContext {
	/**
	 * One shared instance. The class holds no state, so all callers can share it.
	 */
	private static final DefaultExceptionContext INSTANCE = new DefaultExceptionContext();

	public static final ExceptionContext getInstance() {
		return INSTANCE;
	}

	private DefaultExceptionContext() {
		/* this constructor exists only for declaring it private */
	}

	/**
	 * Adds an exception to this context.
	 * 
	 * @param ex
	 *            the exception (throwable)
	 * @throws SchemaException
	 *             this implementation <b> always </b> throws the exception its
	 *             passed
	 */
	public final void add(SchemaException ex) throws SchemaException {
		// The exception is rethrown rather than collected, so the first reported error ends
		// processing.
		throw ex;
	}

}
