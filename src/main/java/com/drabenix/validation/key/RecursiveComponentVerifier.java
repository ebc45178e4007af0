package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

/**
 * A {@link ComponentVerifier} that keeps the fields of several nested selections apart.
 */
public interface RecursiveComponentVerifier extends ComponentVerifier {

	/**
	 * Records the value of one key field of a selection.
	 *
	 * @param validationContext the context that receives errors.
	 * @param selectionIndex the index of the selection.
	 * @param keyIndex the index of the field.
	 * @param typedValue the field value.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void key(ValidationContext validationContext, int selectionIndex, int keyIndex, TypedValue typedValue)
		throws ValidationException;

	/**
	 * Checks the fields of a selection and adds its key to the group.
	 *
	 * @param validationContext the context that receives errors.
	 * @param selectionIndex the index of the selection.
	 * @param keyGroup the group that receives the key.
	 * @throws ValidationException if the context refuses an error.
	 */
	public void verify(ValidationContext validationContext, int selectionIndex, KeyGroup keyGroup)
		throws ValidationException;
}
