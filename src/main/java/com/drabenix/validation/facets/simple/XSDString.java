package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:string</code> datatype.
 */
public class XSDString extends XSDAnySimpleType {

  /**
   * Class id.
   */
  public static final int CLASS = 49;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDString(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDString(SchemaComponent component, XSDString original) {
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
    // Empty input passes. With assertions disabled, a null value also gives length 0 and returns
    // true. The first character that fails isSimpleStringCharacter ends the scan. The error is
    // reported only when create is true, but false is returned either way.
    assert charArrayReference != null : "XSDString::validate(): value is null.";
    int length = charArrayReference != null ? charArrayReference.length() : 0;
    for (int i = 0; i < length; i++) {
      if (!CharacterClasses.isSimpleStringCharacter(charArrayReference.charAt(i))) {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
        }
        return false;
      }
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
  public boolean merge(ValidationContext context, final ValidationFacet facet, boolean create) throws ValidationException {
    // Only the facet class ids listed reach the superclass. Any other facet is refused with false
    // and no error. XSDNotation accepts the same list, and XSDQName accepts it without
    // WhiteSpaceFacet.
    switch (facet.getClassId()) {
      case Enumeration.CLASS:
      case LengthFacet.CLASS:
      case MaxLength.CLASS:
      case MinLength.CLASS:
      case PatternFacet.CLASS:
      case WhiteSpaceFacet.CLASS:
        return super.merge(context, facet, create);
      default:
        break;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public ValidationFacet copy(SchemaComponent component) {
    return new XSDString(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 48;
  }

  /**
   * {@inheritDoc}
   */
  protected int getWhiteSpace(boolean normalized) {
    // Fixed value, whatever normalized is. XSDNotation returns 1 here.
    return 0;
  }

}
