package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * @internal A verifier for keyrefs with a single field. It receives the
 * key value in the form of a TypedValue and passes the reference to the
 * keyGroup.
 */
public class SingleKeyrefVerifier extends KeyVerifier {
  protected TypedValue m_typedValue;
  
  /**
   * A keyref never allows an empty key, so a missing value is always reported.
   */
  public SingleKeyrefVerifier(IdentityConstraint identityConstraint) {
    super(identityConstraint, false);
  }

  /**
   * This method is called to associate a key with the constraint.
   *
   * @param validationContext The error handler used to report problems.
   * @param index The index of the key field of the component.
   * Here, index must be zero.
   * @param typedValue The type-specific value of deserialized character data.
   */
  public final void key(ValidationContext validationContext,
                        int index,
                        TypedValue typedValue)
    throws ValidationException {
    // A single-field keyref only receives field index 0.
    assert(index == 0):
      "SingleKeyVerifier::key(): index is not zero.";
    assert(typedValue != null):
      "SingleKeyVerifier::key(): typedValue is null.";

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
   * @param validationContext The errorHandler used to report problems
   * with the provided key sequence.
   * @param keyGroup the {@link KeyGroup} that receives the reference.
   */
  public final void verify(ValidationContext validationContext,
                           KeyGroup keyGroup)
    throws ValidationException {
    assert(keyGroup != null):
      "SingleKeyVerifier::verify(): keyGroup is null.";

    // checkEmpty always returns false, so the null test alone keeps a missing value from being
    // added as a reference.
    if (!checkEmpty(validationContext) && (m_typedValue != null)) {
      keyGroup.addReference(m_keyConstraint,
                            validationContext,
                            m_typedValue);
    }
  }

  public final void clear() {
    m_typedValue = null;
  }
  
  /**
   * Report a missing key field. Always returns false.
   */
  @Override
  public final boolean checkEmpty(ValidationContext validationContext)
    throws ValidationException {
    // The missing field is reported here, but the false result leaves the decision to verify.
    if (m_typedValue == null) {
      validationContext.error(ValidationConstraint.missingKeyConstraint(
                          m_keyConstraint.getName().toString(),
                          m_keyConstraint.getField(0).toString()));
    }
    return false;
  }
}
