/*
 * Gathers the constraining facets of one simple type into a single holder. merge sorts each
 * incoming facet by its class id into one of six slots: the first facet of a kind is copied in,
 * and later ones go to that copy's own merge. validate runs five of those slots in a fixed order,
 * while the whitespace slot only steers normalize and sample. sample builds an example value and
 * prefers an enumerated value over the other facets. Facets stored through merge or the copy
 * constructor are copied onto this holder's schema component.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;

public class ConstrainingFacet
  implements ValidationFacet
{
  /**
   * Class id returned by getClassId; the merge methods switch on such ids to route facets.
   */
  public static final int CLASS = 333;
  /**
   * Used by normalize and sample only; validate never consults it.
   */
  private WhiteSpaceFacet m_whiteSpaceFacet;
  private SchemaComponent m_schemaComponent;
  private LengthFacet m_lengthFacet;
  private MinMaxFacet m_minMaxFacet;
  private Enumeration m_enumeration;
  private DigitsFacet m_digitsFacet;
  private PatternFacet m_patternFacet;
  
  public ConstrainingFacet(SchemaComponent schemaComponent)
  {
    m_schemaComponent = schemaComponent;
  }
  
  /**
   * Rebuilds each non-null slot by calling its copy with the new schema component; empty slots
   * stay null.
   */
  protected ConstrainingFacet(SchemaComponent schemaComponent, ConstrainingFacet constrainingFacet)
  {
    m_schemaComponent = schemaComponent;
    
    m_whiteSpaceFacet = (constrainingFacet.m_whiteSpaceFacet != null ? (WhiteSpaceFacet)constrainingFacet.m_whiteSpaceFacet.copy(schemaComponent) : null);
    
    m_lengthFacet = (constrainingFacet.m_lengthFacet != null ? (LengthFacet)constrainingFacet.m_lengthFacet.copy(schemaComponent) : null);
    
    m_minMaxFacet = (constrainingFacet.m_minMaxFacet != null ? (MinMaxFacet)constrainingFacet.m_minMaxFacet.copy(schemaComponent) : null);
    
    m_enumeration = (constrainingFacet.m_enumeration != null ? (Enumeration)constrainingFacet.m_enumeration.copy(schemaComponent) : null);
    
    m_digitsFacet = (constrainingFacet.m_digitsFacet != null ? (DigitsFacet)constrainingFacet.m_digitsFacet.copy(schemaComponent) : null);
    
    m_patternFacet = (constrainingFacet.m_patternFacet != null ? (PatternFacet)constrainingFacet.m_patternFacet.copy(schemaComponent) : null);
  }
  
  public int getClassId()
  {
    return CLASS;
  }
  
  /**
   * A holder has no enclosing constraining facet and no facet name of its own, hence null here and
   * the null reference in getName.
   */
  public final ConstrainingFacet getConstraining()
  {
    return null;
  }
  
  public final CharArrayReference getName()
  {
    return CharArrayReference.NULL_REFERENCE;
  }
  
  public final SchemaComponent getSchemaComponent()
  {
    return m_schemaComponent;
  }
  
  public ValidationFacet copy(SchemaComponent schemaComponent)
  {
    return new ConstrainingFacet(schemaComponent, this);
  }
  
  /**
   * Wraps a bare typed value in a fresh annotation and validates with no context, so the value
   * itself serves as the literal. Because the context is null, Enumeration throws its constraint
   * instead of reporting it.
   */
  public final void validate(TypedValue value)
    throws TLException
  {
    TypeAnnotation typeAnnotation = new TypeAnnotation();
    typeAnnotation.setTypedValue(value);
    validate(null, value, typeAnnotation);
  }
  
  /**
   * Order is length, bounds, enumeration, digits, then pattern. An empty slot is skipped, so a
   * holder with no facets accepts any literal.
   */
  public void validate(ValidationContext context, CharArrayReference literal, TypeAnnotation typeAnnotation)
    throws ValidationException
  {
    if (m_lengthFacet != null) {
      m_lengthFacet.validate(context, literal, typeAnnotation);
    }
    if (m_minMaxFacet != null) {
      m_minMaxFacet.validate(context, literal, typeAnnotation);
    }
    if (m_enumeration != null) {
      m_enumeration.validate(context, literal, typeAnnotation);
    }
    if (m_digitsFacet != null) {
      m_digitsFacet.validate(context, literal, typeAnnotation);
    }
    if (m_patternFacet != null) {
      m_patternFacet.validate(context, literal, typeAnnotation);
    }
  }
  
  /**
   * Returns false for any class id it does not group, leaving the caller to handle it. The three
   * length ids share one slot, as do the four bound ids and the three digit ids; e.g. a MaxLength
   * followed by a MinLength ends as one copied facet with the MinLength merged into it.
   */
  public boolean merge(ValidationContext context, ValidationFacet facet, boolean isResolved)
    throws ValidationException
  {
    assert (facet != null) : "ConstrainingFacet::merge(): facet is null.";
    switch (facet.getClassId())
    {
    case WhiteSpaceFacet.CLASS: 
      if (m_whiteSpaceFacet != null) {
        return m_whiteSpaceFacet.merge(context, facet, isResolved);
      }
      // Stores a copy bound to this holder's component, not the caller's instance.
      m_whiteSpaceFacet = ((WhiteSpaceFacet)facet.copy(getSchemaComponent()));
      return true;
    case LengthFacet.CLASS: 
    case MaxLength.CLASS: 
    case MinLength.CLASS: 
      if (m_lengthFacet != null) {
        return m_lengthFacet.merge(context, facet, isResolved);
      }
      m_lengthFacet = ((LengthFacet)facet.copy(getSchemaComponent()));
      return true;
    case MaxExclusive.CLASS: 
    case MaxInclusive.CLASS: 
    case MinExclusive.CLASS: 
    case MinInclusive.CLASS: 
      if (m_minMaxFacet != null) {
        return m_minMaxFacet.merge(context, facet, isResolved);
      }
      m_minMaxFacet = ((MinMaxFacet)facet.copy(getSchemaComponent()));
      return true;
    case Enumeration.CLASS: 
      if (m_enumeration != null) {
        return m_enumeration.merge(context, facet, isResolved);
      }
      m_enumeration = ((Enumeration)facet.copy(getSchemaComponent()));
      return true;
    case FractionDigits.CLASS: 
    case TotalDigits.CLASS: 
    case DigitsFacet.CLASS: 
      if (m_digitsFacet != null) {
        return m_digitsFacet.merge(context, facet, isResolved);
      }
      m_digitsFacet = ((DigitsFacet)facet.copy(getSchemaComponent()));
      return true;
    case PatternFacet.CLASS: 
      if (m_patternFacet != null) {
        return m_patternFacet.merge(context, facet, isResolved);
      }
      m_patternFacet = ((PatternFacet)facet.copy(getSchemaComponent()));
      return true;
    }
    return false;
  }
  
  public ValidationFacet resolve(ValidationContext context, ValidationDocument document)
    throws ValidationException
  {
    return this;
  }
  
  /**
   * A whitespace slot, when present, overrides the requested normType. Type 0 returns a copy of
   * the literal, while 1 and 2 both go through Strings.normalize; e.g. after setWhiteSpace(0), any
   * normType yields a plain copy.
   */
  public CharArrayReference normalize(CharArrayReference literal, int normType)
  {
    if (m_whiteSpaceFacet != null) {
      normType = m_whiteSpaceFacet.getValue();
    }
    switch (normType)
    {
    case 0: 
      return literal.copy(false);
    case 1: 
    case 2: 
      return Strings.normalize(literal);
    }
    assert (false) : "WhiteSpaceFacet::normalize(): unknown whiteSpace type.";
    return null;
  }
  
  public boolean impliesWhiteSpaceNormalization()
  {
    return false;
  }
  
  /**
   * Unlike the two-argument form, returns the same literal reference untouched.
   */
  public CharArrayReference normalize(CharArrayReference literal)
  {
    return literal;
  }
  
  /**
   * Starts from the parameters' typed value for this component. If the enumeration attaches a
   * value, the other facets are skipped; otherwise each remaining facet gets a turn in order.
   * applyDefaultForType fills the value only if all of them left it empty.
   */
  public TypedValue sample(SampleParameters parameters)
  {
    TypedValue value = parameters.typedValueFor(m_schemaComponent);
    
    sample(m_enumeration, value, parameters);
    if (value.isEmpty())
    {
      sample(m_digitsFacet, value, parameters);
      sample(m_patternFacet, value, parameters);
      sample(m_minMaxFacet, value, parameters);
      sample(m_lengthFacet, value, parameters);
      sample(m_whiteSpaceFacet, value, parameters);
      if (value.isEmpty()) {
        SampleParameters.applyDefaultForType(value);
      }
    }
    assert (!value.isEmpty());
    return value;
  }
  
  public final PatternFacet getPatternFacet()
  {
    return m_patternFacet;
  }
  
  public final Enumeration getEnumeration()
  {
    return m_enumeration;
  }
  
  public final MinMaxFacet getMinMaxFacet()
  {
    return m_minMaxFacet;
  }
  
  public final LengthFacet getLengthFacet()
  {
    return m_lengthFacet;
  }
  
  public final DigitsFacet getDigitsFacet()
  {
    return m_digitsFacet;
  }
  
  /**
   * Installs one of the shared WhiteSpaceFacet constants: 1 is collapse, 2 is replace and 0 is
   * preserve. Any other number leaves the slot as it was.
   */
  public final void setWhiteSpace(int whiteSpace)
  {
    switch (whiteSpace)
    {
    case 1: 
      m_whiteSpaceFacet = WhiteSpaceFacet.COLLAPSE_FACET;
      break;
    case 2: 
      m_whiteSpaceFacet = WhiteSpaceFacet.REPLACE_FACET;
      break;
    case 0: 
      m_whiteSpaceFacet = WhiteSpaceFacet.PRESERVE_FACET;
    }
  }
  
  /**
   * Null-tolerant helper, so sample can pass empty slots straight in.
   */
  private static void sample(RestrictionFacet facet, TypedValue value, SampleParameters parameters)
  {
    if (facet != null) {
      facet.sample(value, parameters);
    }
  }
}
