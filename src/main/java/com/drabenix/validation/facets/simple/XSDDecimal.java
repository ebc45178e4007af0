package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BigDecimal;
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
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * Validates the lexical form of xs:decimal and leaves the digit syntax to BigDecimal.isValid. The
 * constructor installs the limit and whitespace facets that every new instance starts with.
 */
public class XSDDecimal extends XDTAnyAtomicType {

  public static final int CLASS = 18;


  public XSDDecimal(SchemaComponent schemaComponent) {
    super(schemaComponent);

    // setLimits and merge are overridable and run during construction, so a subclass override
    // executes before that subclass's own field initializers. The result of merge is ignored, so
    // the collapse facet is simply not applied if merge refuses its class ID.
    try {
      // Set totalDigits and fractionDigits facets.
      setLimits(null);

      // Set whitespace facet.
      merge(null, WhiteSpaceFacet.COLLAPSE_FACET, false);
    } catch(ValidationException e) {
      // No exceptions will be thrown since the context is null
      assert(false): "XSDDecimal::XSDDecimal(): validationException thrown" +
         " from setLimits().";
    }
  }  // constructor( SchemaComponent )


  /**
   * The copy constructor does not call setLimits or merge again.
   */
  protected XSDDecimal(SchemaComponent schemaComponent, XSDDecimal facet) {
    super(schemaComponent, facet);
  }  // constructor( SchemaComponent, XSDDecimal )


  protected boolean validateType(ValidationContext context,
				 CharArrayReference value,
				 TypeAnnotation annotation,
				 boolean isDataClean)
    throws ValidationException
  {
    assert(value != null): "XSDDecimal::validate(): value is null.";

    // An empty value is refused here, before BigDecimal.isValid sees it.
    if (value.length() == 0) {
      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

      return false;
    }

    if (!BigDecimal.isValid(value)) {
      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

      return false;
    }

    return true;
  }  // validate( ValidationContext, CharArrayReference, boolean ):  boolean


  // Whether a leading plus sign is allowed in the data.
  protected boolean allowsLeadingPlusSign() {
    // Always true at this level; a subclass can override this to forbid the sign.
    return true;
  }  // allowsLeadingPlusSign():  boolean


  // Set totalDigits and fractionDigits constraining facets.
  protected void setLimits(ValidationContext context)
    throws ValidationException {

  }  // setLimits( ValidationContext )


  public int getClassId() {
    return CLASS;
  }  // getClassId():  int


  public boolean merge(ValidationContext context, ValidationFacet facet,
      boolean isSchemaError) throws ValidationException {
    // This accepts more facet class IDs than the date and duration types, including
    // FractionDigits, TotalDigits and WhiteSpaceFacet.
    switch (facet.getClassId()) {
    case Enumeration.CLASS:
    case FractionDigits.CLASS:
    case MaxExclusive.CLASS:
    case MaxInclusive.CLASS:
    case MinExclusive.CLASS:
    case MinInclusive.CLASS:
    case PatternFacet.CLASS:
    case TotalDigits.CLASS:
    case WhiteSpaceFacet.CLASS:
      return super.merge(context, facet, isSchemaError);
    default:
      return false;
    }
  }  // merge( ValidationContext, ValidationFacet, boolean ):  boolean


  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XSDDecimal(schemaComponent, this);
  }  // copy( SchemaComponent ):  ValidationFacet


  // Return the limit facets.
  protected TotalDigits getTotalDigits() {
    // No limit facet exists at this level, so null is returned; subclasses that set limits
    // override this.
    return null;
  }  // getTotalDigits():  TotalDigits


  // Return the limit facets.
  protected FractionDigits getFractionDigits() {
    return null;
  }  // getFractionDigits():  FractionDigits


  public int getDataType() {
    return 17;
  }  // getDataType():  int
}
