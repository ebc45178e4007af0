package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

/**
 * Collects the field values of one identity constraint and hands complete keys to a {@link KeyGroup}.
 */
public interface ComponentVerifier {

	/**
	 * Records the value of one key field.
	 *
	 * @param validationContext the context that receives errors.
	 * @param keyIndex the index of the field.
	 * @param typedValue the field value.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void key(ValidationContext validationContext, int keyIndex, TypedValue typedValue) throws ValidationException;

	/**
	 * Checks the fields recorded so far and adds the key to the group.
	 *
	 * @param validationContext the context that receives errors.
	 * @param keyGroup the group that receives the key.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void verify(ValidationContext validationContext, KeyGroup keyGroup) throws ValidationException;

	/**
	 * Returns whether this verifier can follow recursive selections.
	 *
	 * @return true if it can.
	 */
	public boolean isRecursiveCapable();

	/**
	 * Forgets the recorded fields.
	 */
	public void clear();
}
