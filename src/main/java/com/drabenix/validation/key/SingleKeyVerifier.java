package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * @internal A KeyVerifier for keys with a single field. It reports a
 * field that is given more than one value.
 */
class SingleKeyVerifier extends KeyVerifier {
  protected TypedValue m_typedValue;

  public SingleKeyVerifier (UniqueConstraint uniqueConstraint,
                            boolean isEmptyAllowed) {
    super(uniqueConstraint, isEmptyAllowed);
  }
  
  /**
   * This method is called to associate a key with the constraint.
   *
   * @param validationContext The error handler used to report problems.
   * @param index The index of the field of the identityConstraint.
   * Not used for the single key field verifier.
   * @param typedValue The type-specific value of deserialized character data.
   */
  public final void key(ValidationContext validationContext,
                        int index,
                        TypedValue typedValue)
    throws ValidationException {
    assert(typedValue != null):
      "SingleKeyVerifier::key(): typedValue is null.";

    // A second value is reported as an error, and the first value is kept.
    if (m_typedValue != null) {
      validationContext.error(ValidationConstraint.keyFieldNotSingular(
                   m_keyConstraint.getName().toString(),
                   m_keyConstraint.getField(0).toString(),
                   m_typedValue.toString(),
                   typedValue.toString()));
    } else {
      m_typedValue = typedValue.copyValue(true);
    }
  }

  /**
   * This method is called to validate this constraint with the key
   * value provided during {@link #key(ValidationContext,
   * int, TypedValue)}.
   *
   * @param keyGroup the {@link KeyGroup} that receives the key.
   */
  public final void verify(ValidationContext validationContext, KeyGroup keyGroup)
    throws ValidationException {
    assert(keyGroup != null):
      "SingleKeyVerifier::verify(): keyGroup is null.";

    // Added only when a value was reported. With empty keys allowed, a missing value is skipped
    // silently.
    if (!checkEmpty(validationContext)) {
      keyGroup.addKey(true, validationContext, m_typedValue);
    }
  }

  /**
   * Resets the verifier for the next selection; verify does not clear it.
   */
  public final void clear() {
    m_typedValue = null;
  }
  
  /**
   * Check if the key sequence is empty (when optional)
   * or has unspecified fields (when not optional) and report the ValidationConstraint
   * appropriately.
   */
  @Override
  public final boolean checkEmpty(ValidationContext validationContext)
    throws ValidationException {
    // An absent value always returns true, so the key is left out. It is reported only when empty
    // keys are not allowed.
    if (m_typedValue == null) {
      if (!m_isEmptyAllowed) {
        validationContext.error(ValidationConstraint.missingKeyConstraint(
                            m_keyConstraint.getName().toString(),
                            m_keyConstraint.getField(0).toString()));
      }
      return true;
    }

    return false;
  }
}
