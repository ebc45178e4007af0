package com.drabenix.validation;

/**
 * The progress of one element instance through a {@link ContentModel}. It is created by
 * {@link ContentModel#newContext()} and handed back to <code>accept</code> and <code>complete</code>.
 */
public interface ContentModelState {

	/**
	 * Returns how the child just accepted is to be processed: 0 strict, 1 skip, 2 lax.
	 *
	 * @return the processing model of the current child.
	 */
	public int getProcessingModel();

	/**
	 * Returns the declaration of the child just accepted, or null if there is none.
	 *
	 * @return the current scope, or null.
	 */
	public Element getCurrentScope();
}
