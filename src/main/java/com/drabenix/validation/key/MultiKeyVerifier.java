package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * @internal A KeyVerifier for keys with more than one field. It collects
 * one value per field and reports a field that is given more than one value.
 */
class MultiKeyVerifier extends KeyVerifier {
  /**
   * Allocated on the first key and dropped by clear; null means that no field was reported.
   */
  protected TypedValue[] m_typedValues; 
  protected int m_keyCount;

  public MultiKeyVerifier(UniqueConstraint uniqueConstraint,
                          int keyCount,
                          boolean isEmptyAllowed) {
    super(uniqueConstraint, isEmptyAllowed);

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
   * The array is dropped rather than emptied, because verify hands it to the key group. The next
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
   * @param keyGroup the {@link KeyGroup} that receives the key.
   */
  public final void verify(ValidationContext validationContext,
                           KeyGroup keyGroup)
    throws ValidationException {
    assert(keyGroup != null):
      "SingleKeyVerifier::verify(): keyGroup is null.";

    // An incomplete key is never added. This method does not clear; the caller does.
    if (!checkEmpty(validationContext)) {
      keyGroup.addKey(validationContext, m_typedValues);
    }
  }
                                   
  /**
   * Check if the key sequence is empty (when optional)
   * or has unspecified fields (when not optional) and report the ValidationConstraint
   * appropriately.
   */
  @Override
  public final boolean checkEmpty(ValidationContext validationContext)
    throws ValidationException {
    boolean noValues = (m_typedValues == null);
    boolean isEmpty = noValues;
    // The loop does not stop at the first gap, so every missing field is reported. With three
    // fields and only field 1 set, fields 0 and 2 are reported. Once a gap is found, isEmpty stays
    // true.
    for (int jj = 0; jj < m_keyCount; jj++) {
      if (noValues || (m_typedValues[jj] == null)) {
        // Missing tuple.
        if (!m_isEmptyAllowed) {
          validationContext.error(ValidationConstraint.missingKeyConstraint(
                          m_keyConstraint.getName().toString(),
                          m_keyConstraint.getField(jj).toString()));
        }
        isEmpty = true;
      }
    }
    return isEmpty;
  }
}
