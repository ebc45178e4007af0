/*
 * Holds a totalDigits limit and a fractionDigits limit, each with a fixed flag, for numeric simple
 * types, with Integer.MAX_VALUE meaning no limit. Subclasses parse schema literals into these
 * fields. merge then narrows the pair by a restricting facet and reports any widening, any change
 * to a fixed limit, and any fraction limit above the total. validate checks a numeric typed
 * value's digit counts against the current pair.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSNumeric;

public abstract class DigitsFacet
  extends RestrictionFacet
{
  public static final int CLASS = 197;
  private int m_totalDigits;
  private int m_fractionDigits;
  private boolean m_isTotalDigitsFixed;
  private boolean m_isFractionDigitsFixed;
  /**
   * Same value as the unbounded marker tested throughout merge.
   */
  protected static final int INFINITY = Integer.MAX_VALUE;
  protected static final CharArrayReference TOTAL_DIGITS = new CharString("totalDigits");
  protected static final CharArrayReference FRACTION_DIGITS = new CharString("fractionDigits");
  
  public DigitsFacet(SchemaComponent schemaComponent)
  {
    super(schemaComponent);
    
    // Both limits start unbounded and unfixed, so the first merge of either passes the no-widening
    // check.
    m_totalDigits = Integer.MAX_VALUE;
    m_fractionDigits = Integer.MAX_VALUE;
    m_isTotalDigitsFixed = false;
    m_isFractionDigitsFixed = false;
  }
  
  public DigitsFacet(SchemaComponent schemaComponent, int totalDigits, int fractionDigits, boolean isTotalDigitsFixed, boolean isFractionDigitsFixed)
  {
    super(schemaComponent);
    
    m_totalDigits = totalDigits;
    m_fractionDigits = fractionDigits;
    m_isTotalDigitsFixed = isTotalDigitsFixed;
    m_isFractionDigitsFixed = isFractionDigitsFixed;
  }
  
  public DigitsFacet(SchemaComponent schemaComponent, DigitsFacet digitsFacet)
  {
    super(schemaComponent);
    
    m_totalDigits = digitsFacet.m_totalDigits;
    m_fractionDigits = digitsFacet.m_fractionDigits;
    m_isTotalDigitsFixed = digitsFacet.m_isTotalDigitsFixed;
    m_isFractionDigitsFixed = digitsFacet.m_isFractionDigitsFixed;
  }
  
  /**
   * Compares integer plus fractional digits with totalDigits, then fractional digits alone with
   * fractionDigits. E.g. integer length 3 and fractional length 2 sum to 5, which fails
   * totalDigits 4, and fractionDigits 1 would fail as well. A null literal skips both checks.
   */
  public void validate(ValidationContext context, CharArrayReference literal, TypeAnnotation typeAnnotation)
    throws ValidationException
  {
    assert (typeAnnotation != null);
    TypedValue typedValue = typeAnnotation.getTypedValue();
    assert ((typedValue instanceof XSNumeric)) : "DigitsFacet::validate(): typedValue non-numeric.";
    XSNumeric numericValue = (XSNumeric)typedValue;
    if (literal != null)
    {
      if (numericValue.getIntegerLength() + numericValue.getFractionalLength() > m_totalDigits) {
        error(context, ValidationConstraint.totalDigitsExceeded(getSchemaComponent().toString(), typedValue.toString(), m_totalDigits));
      }
      if (numericValue.getFractionalLength() > m_fractionDigits) {
        error(context, ValidationConstraint.fractionDigitsExceeded(getSchemaComponent().toString(), typedValue.toString(), m_fractionDigits));
      }
    }
  }
  
  public int getClassId()
  {
    return CLASS;
  }
  
  /**
   * A combined DigitsFacet merges only the limits it actually sets. The total goes first, so the
   * fraction check then compares against the newly narrowed total. Other class ids return false
   * and change nothing.
   */
  public boolean merge(ValidationContext context, ValidationFacet facet, boolean isResolved)
    throws ValidationException
  {
    switch (facet.getClassId())
    {
    case FractionDigits.CLASS: 
      mergeFractionDigits(context, (DigitsFacet)facet);
      return true;
    case TotalDigits.CLASS: 
      mergeTotalDigits(context, (DigitsFacet)facet);
      return true;
    case DigitsFacet.CLASS: 
      DigitsFacet digitsFacet = (DigitsFacet)facet;
      if (digitsFacet.m_totalDigits != Integer.MAX_VALUE) {
        mergeTotalDigits(context, digitsFacet);
      }
      if (digitsFacet.m_fractionDigits != Integer.MAX_VALUE) {
        mergeFractionDigits(context, digitsFacet);
      }
      return true;
    }
    return false;
  }
  
  /**
   * A missing literal, or one that XSDPositiveInteger.parse rejects, is reported and leaves
   * m_totalDigits as it was, e.g. still unbounded on a fresh facet.
   */
  protected void parseTotalDigitsValue(ValidationContext context, CharArrayReference literal)
    throws ValidationException
  {
    if (literal == null)
    {
      context.error(SchemaRepresentationConstraint.totalDigitsMissingValue());
    }
    else
    {
      Integer value = XSDPositiveInteger.parse(literal);
      if (value != null) {
        m_totalDigits = value.intValue();
      } else {
        context.error(SchemaRepresentationConstraint.totalDigitsInvalidValue(literal.toString()));
      }
    }
  }
  
  protected void parseFractionDigitsValue(ValidationContext context, CharArrayReference literal)
    throws ValidationException
  {
    if (literal == null)
    {
      context.error(SchemaRepresentationConstraint.fractionDigitsMissingValue(getSchemaComponent().toString()));
    }
    else
    {
      Integer value = XSDPositiveInteger.parse(literal);
      if (value != null) {
        m_fractionDigits = value.intValue();
      } else {
        context.error(SchemaRepresentationConstraint.fractionDigitsInvalidValue(getSchemaComponent().toString(), literal.toString()));
      }
    }
  }
  
  /**
   * A literal that XSDBoolean.parse rejects is reported, and the flag keeps its previous value.
   */
  protected void parseTotalDigitsFixed(ValidationContext context, CharArrayReference literal)
    throws ValidationException
  {
    Boolean value = XSDBoolean.parse(literal, false);
    if (value != null) {
      m_isTotalDigitsFixed = value.booleanValue();
    } else {
      context.error(SchemaRepresentationConstraint.fixedValueInvalid(getSchemaComponent().toString(), TOTAL_DIGITS.toString(), literal.toString()));
    }
  }
  
  protected void parseFractionDigitsFixed(ValidationContext context, CharArrayReference literal)
    throws ValidationException
  {
    Boolean value = XSDBoolean.parse(literal, false);
    if (value != null) {
      m_isFractionDigitsFixed = value.booleanValue();
    } else {
      context.error(SchemaRepresentationConstraint.fixedValueInvalid(getSchemaComponent().toString(), FRACTION_DIGITS.toString(), literal.toString()));
    }
  }
  
  /**
   * The limit may only shrink or stay equal: with a current total of 10, a new 6 is accepted and a
   * new 12 is reported. The new total must also leave room for a set fraction limit, so a current
   * fraction of 3 with a new total of 2 is reported. On success the incoming fixed flag is taken
   * over, which locks later merges.
   */
  protected void mergeTotalDigits(ValidationContext context, DigitsFacet digitsFacet)
    throws ValidationException
  {
    if (m_isTotalDigitsFixed)
    {
      context.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(), TOTAL_DIGITS.toString()));
    }
    else
    {
      int totalDigits = digitsFacet.m_totalDigits;
      if (m_totalDigits < totalDigits) {
        context.error(SchemaComponentConstraint.totalDigitsValidRestriction(getSchemaComponent().toString(), totalDigits, m_totalDigits));
      } else if ((m_fractionDigits != Integer.MAX_VALUE) && (m_fractionDigits > totalDigits)) {
        context.error(SchemaComponentConstraint.fractionExceedsTotalDigits(getSchemaComponent().toString(), m_fractionDigits, totalDigits));
      } else {
        m_totalDigits = totalDigits;
        m_isTotalDigitsFixed = digitsFacet.m_isTotalDigitsFixed;
      }
    }
  }
  
  /**
   * Mirrors mergeTotalDigits: the fraction may only shrink and must not exceed the current total.
   * E.g. a total of 5 rejects a fraction of 6 even while the current fraction is unbounded,
   * whereas an unbounded total accepts any fraction.
   */
  protected void mergeFractionDigits(ValidationContext context, DigitsFacet digitsFacet)
    throws ValidationException
  {
    if (m_isFractionDigitsFixed)
    {
      context.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(), FRACTION_DIGITS.toString()));
    }
    else
    {
      int fractionDigits = digitsFacet.m_fractionDigits;
      if (m_fractionDigits < fractionDigits) {
        context.error(SchemaComponentConstraint.fractionDigitsValidRestriction(getSchemaComponent().toString(), fractionDigits, m_fractionDigits));
      } else if (fractionDigits > m_totalDigits) {
        context.error(SchemaComponentConstraint.fractionExceedsTotalDigits(getSchemaComponent().toString(), fractionDigits, m_totalDigits));
      } else {
        m_fractionDigits = fractionDigits;
        m_isFractionDigitsFixed = digitsFacet.m_isFractionDigitsFixed;
      }
    }
  }
}
