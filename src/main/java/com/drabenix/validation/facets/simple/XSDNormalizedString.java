package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>normalizedString</code> datatype.
 */
public final class XSDNormalizedString extends XSDString {

  /**
   * Class id.
   */
  public static final int CLASS = 44;

  /**
   * Constructor.
   */
  public XSDNormalizedString(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   */
  private XSDNormalizedString(SchemaComponent component, XSDNormalizedString original) {
    super(component, original);
  }

  /**
   * Validates the string representation of the simple type.
   *
   * @param charArrayReference <code>CharArrayReference</code>.
   * @param typeAnnotation <code>TypeAnnotation</code>.
   * @return true if the string is valid, false otherwise.
   *
   * @throws ValidationException if an exceptional error occurs.
   */
  protected boolean validateType(ValidationContext context, CharArrayReference charArrayReference, TypeAnnotation typeAnnotation, boolean create) throws ValidationException {
    // Empty input passes. The scan stops at the first line feed, carriage return or tab. The error
    // is reported only when create is true, but false is returned either way. Other characters,
    // including spaces, are not checked here.
    int index = 0;
    int length = charArrayReference.length();
    while (index < length) {
      char c = charArrayReference.charAt(index);
      if (c == '\n' || c == '\r' || c == '\t') {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
        }
        return false;
      }
      index++;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public int getClassId() {
    return CLASS;
  }

  /**
   * {@inheritDoc}
   */
  public ValidationFacet copy(SchemaComponent component) {
    // The copy keeps the facets merged into this one.
    return new XSDNormalizedString(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 43;
  }
}
