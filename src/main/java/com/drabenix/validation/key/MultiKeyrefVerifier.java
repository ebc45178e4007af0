package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * @internal A verifier for keyrefs with more than one field. It receives
 * the key values in the form of TypedValues and passes the complete
 * reference to the keyGroup.
 */
public class MultiKeyrefVerifier extends KeyVerifier {
  protected TypedValue[] m_typedValues; 
  protected int m_keyCount;

  /**
   * Create a new verifier.
   *
   * @param keyrefConstraint The keyref-identity constraint.
   * @param keyCount The number of fields in the key.
   */
  public MultiKeyrefVerifier(KeyrefConstraint keyrefConstraint,
                             int keyCount) {
    // A keyref never allows an empty key, so every missing field is always reported.
    super(keyrefConstraint, false);

    assert(keyCount > 1):
      "MultiKeyVerifier(): use with more than one field.";

    m_keyCount = keyCount;
    m_typedValues = null;
  }

  /**
   * This method is called to associate a key with the constraint.
   *
   * @param validationContext The error handler used to report problems.
   * @param index The index of the key field of the component.
   * @param typedValue The type-specific value of deserialized character data.
   */
  public final void key(ValidationContext validationContext,
                        int index,
                        TypedValue typedValue)
    throws ValidationException {
    assert(typedValue != null):
      "MultiKeyVerifier::key(): typedValue is null.";
    assert((index >= 0) && (index < m_keyCount)):
      "MultiKeyVerifier::key(): index out of range.";

    // The array is created lazily, so a reference with no reported field reaches checkEmpty as
    // null.
    if (m_typedValues == null) {
      m_typedValues = new TypedValue[m_keyCount];
    }
    // A second value for the same field is reported as an error, and the first value is kept.
    if (m_typedValues[index] != null) {
      validationContext.error(ValidationConstraint.keyFieldNotSingular(
                   m_keyConstraint.getName().toString(),
                   m_keyConstraint.getField(index).toString(),
                   m_typedValues[index].toString(),
                   typedValue.toString()));
    } else {
      m_typedValues[index] = typedValue.copyValue(true);
    }
  }

  /**
   * The array is dropped rather than emptied, because verify passes it to the key group. The next
   * key allocates a fresh one.
   */
  public final void clear() {
    m_typedValues = null;
  }

  /**
   * This method is called to validate this constraint with the key
   * values provided during {@link #key(ValidationContext,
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

    // A reference with any missing field is not added; every gap has already been reported by
    // checkEmpty.
    if (!checkEmpty(validationContext)) {
      keyGroup.addReference(m_keyConstraint,
                            validationContext,
                            m_typedValues);
    }
  }

  /**
   * Check if the key sequence is empty or has unspecified fields and report
   * the ValidationConstraint appropriately.
   */
  @Override
  public final boolean checkEmpty(ValidationContext validationContext)
    throws ValidationException {
    boolean isEmpty = (m_typedValues == null);
    // All fields are checked, so each missing one gets its own error. A null array reports every
    // field.
    for (int jj = 0; jj < m_keyCount; jj++) {
      if (isEmpty || (m_typedValues[jj] == null)) {
        // Missing tuple.
        validationContext.error(ValidationConstraint.missingKeyConstraint(
                          m_keyConstraint.getName().toString(),
                          m_keyConstraint.getField(jj).toString()));
        isEmpty = true;
      }
    }
    return isEmpty;
  }
}
