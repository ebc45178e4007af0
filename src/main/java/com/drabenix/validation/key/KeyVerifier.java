package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.ValidationContext;

/**
 * @internal
 * A KeyVerifier collects the key values reported for one identity
 * constraint and reports a key field that is given more than one value.
 */
abstract class KeyVerifier implements ComponentVerifier {
  protected final IdentityConstraint m_keyConstraint;
  /**
   * When true, missing fields are not reported, but an incomplete key is still left out of the key
   * group.
   */
  protected final boolean m_isEmptyAllowed;

  public KeyVerifier(IdentityConstraint identityConstraint,
                     boolean isEmptyAllowed) {
    assert(identityConstraint != null):
      "KeyVerifier(): keyConstraint is null.";

    m_keyConstraint = identityConstraint;
    m_isEmptyAllowed = isEmptyAllowed;
  }

  /**
   * Always false, so KeyPatternState wraps any KeyVerifier in an AggregateVerifier once selections
   * recurse.
   */
  public final boolean isRecursiveCapable() {
    return false;
  }

  /**
   * Check if the key sequence is empty (when optional)
   * or has unspecified fields (when not optional) and report the ValidationConstraint
   * appropriately.
   *
   * @param validationContext The error processor used to report any
   * validation exceptions.
   *
   * @return true when the key is empty, and hence not accounted.
   * Otherwise, the key should be accounted for.
   */
  public abstract boolean checkEmpty(ValidationContext validationContext) throws ValidationException;

}
