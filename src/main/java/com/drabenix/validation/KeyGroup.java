package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * A group of key values and of references to them, checked against each other by {@link #verify}.
 */
public interface KeyGroup {

	/**
	 * Adds a single-field key.
	 *
	 * @param reportErrors whether a duplicate is reported here rather than returned.
	 * @param validationContext the context that receives errors.
	 * @param typedValue the key value.
	 * @return false when the key was a duplicate and was not reported.
	 * @throws ValidationException if the context refuses an error.
	 */
	public boolean addKey(boolean reportErrors, ValidationContext validationContext, TypedValue typedValue)
		throws ValidationException;

	/**
	 * Adds a key made of several fields.
	 *
	 * @param validationContext the context that receives errors.
	 * @param typedValues the field values.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void addKey(ValidationContext validationContext, TypedValue[] typedValues) throws ValidationException;

	/**
	 * Adds a single-field reference to a key.
	 *
	 * @param identityConstraint the referring constraint, or null.
	 * @param validationContext the context that receives errors.
	 * @param typedValue the reference value.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void addReference(
		IdentityConstraint identityConstraint,
		ValidationContext validationContext,
		TypedValue typedValue)
		throws ValidationException;

	/**
	 * Adds a reference made of several fields.
	 *
	 * @param identityConstraint the referring constraint, or null.
	 * @param validationContext the context that receives errors.
	 * @param typedValues the field values.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void addReference(
		IdentityConstraint identityConstraint,
		ValidationContext validationContext,
		TypedValue[] typedValues)
		throws ValidationException;

	/**
	 * Checks every reference against the keys and reports those that match none.
	 *
	 * @param validationContext the context that receives errors.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void verify(ValidationContext validationContext) throws ValidationException;

	/**
	 * Forgets all keys and references.
	 */
	public void flush();
}
