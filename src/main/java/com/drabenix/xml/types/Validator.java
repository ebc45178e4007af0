package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * Checks typed values against the constraints of a type.
 */
public interface Validator {

	/**
	 * Validates a typed value without a validation context, so that any violation is thrown.
	 *
	 * @param value	the value
	 * @throws TLException	if the value violates a constraint
	 */
	void validate(TypedValue value) throws TLException;
}
