/*
 * Declares the fractionDigits-only variant of DigitsFacet. It is built either from an int or by
 * parsing a schema facet's value and fixed literals. Its copies keep this class, so merge dispatch
 * keeps recognising them after they are stored in a ConstrainingFacet.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * Sets only fractionDigits while totalDigits stays unbounded. Its CLASS routes merges to
 * mergeFractionDigits.
 */
public class FractionDigits
  extends DigitsFacet
{
  public static final int CLASS = 62;
  
  public FractionDigits(SchemaComponent schemaComponent, int fractionDigits)
  {
    super(schemaComponent, Integer.MAX_VALUE, fractionDigits, false, false);
  }
  
  /**
   * Starts with both limits unbounded, then parses the value before the fixed flag. A bad value is
   * reported and leaves fractionDigits unbounded.
   */
  public FractionDigits(ValidationContext context, SchemaComponent schemaComponent, CharArrayReference value, CharArrayReference fixed)
    throws ValidationException
  {
    super(schemaComponent);
    
    parseFractionDigitsValue(context, value);
    parseFractionDigitsFixed(context, fixed);
  }
  
  protected FractionDigits(SchemaComponent schemaComponent, FractionDigits fractionDigits)
  {
    super(schemaComponent, fractionDigits);
  }
  
  /**
   * Returns a FractionDigits rather than a plain DigitsFacet, so getClassId still yields this
   * class's id after the facet is copied onto another component.
   */
  public ValidationFacet copy(SchemaComponent schemaComponent)
  {
    return new FractionDigits(schemaComponent, this);
  }
  
  public int getClassId()
  {
    return CLASS;
  }
  
  public final CharArrayReference getName()
  {
    return FRACTION_DIGITS;
  }
}
