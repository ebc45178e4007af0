/*
 * Validates xs:double values by delegating to the typed value already attached to the type
 * annotation, not by parsing the character data here. Errors are reported through the context only
 * when isDataClean is set, while false is returned either way. merge restricts which constraining
 * facets may be combined with this type, and copy duplicates the facet for another schema
 * component.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.xml.types.XSDouble;

public class XSDDouble extends XDTAnyAtomicType {

  /**
   * Class id returned by getClassId.
   */
  public static final int CLASS = 19;


  public XSDDouble(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }  // constructor( SchemaComponent )


  /**
   * Public copy constructor, used by copy to bind a duplicate to another schema component.
   */
  public XSDDouble(SchemaComponent schemaComponent, XSDDouble facet) {
    super(schemaComponent, facet);
  }  // constructor( SchemaComponent, XSDDouble )


  protected boolean validateType(ValidationContext context,
				 CharArrayReference value,
				 TypeAnnotation annotation,
				 boolean isDataClean)
    throws ValidationException
  {
    assert(value != null): "XSDDouble::validate(): value is null.";

    // The annotation must be non-null and carry an XSDouble as its typed value, otherwise the cast
    // or the call throws; the value argument itself is only checked for null by the assert.
    if (!((XSDouble) annotation.getTypedValue()).validate()) {
      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

      return false;
    }

    return true;
  }  // validate( ValidationContext, CharArrayReference, boolean ):  boolean


  public int getClassId() {
    return CLASS;
  }  // getClassId():  int


  /**
   * Accepts the same facet class IDs as XSDDecimal, except WhiteSpaceFacet.
   */
  public boolean merge(ValidationContext context, ValidationFacet facet,
      boolean isSchemaError) throws ValidationException {
    // Listed facets go to the inherited merge; any other facet id returns false at once.
    switch (facet.getClassId()) {
    case Enumeration.CLASS:
    case FractionDigits.CLASS:
    case MaxExclusive.CLASS:
    case MaxInclusive.CLASS:
    case MinExclusive.CLASS:
    case MinInclusive.CLASS:
    case PatternFacet.CLASS:
    case TotalDigits.CLASS:
      return super.merge(context, facet, isSchemaError);
    default:
      return false;
    }
  }  // merge( ValidationContext, ValidationFacet, boolean ):  boolean


  /**
   * Builds the duplicate through the copy constructor, so it starts from this facet's state.
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XSDDouble(schemaComponent, this);
  }  // copy( SchemaComponent ):  ValidationFacet


  public int getDataType() {
    // The data type code, distinct from the class id 19.
    return 18;
  }  // getDataType():  int

}  // XSDDouble
