/*
 * Keeps an enumeration's allowed values in a growable array, plus a '|'-joined literal used in
 * messages and toString. Values enter as raw references through add, the separator constructor,
 * copies or merge, and each addition marks the set unresolved. The next validate converts every
 * entry, under a lock, to a typed value of the schema component's basic type. Validation succeeds
 * as soon as one entry compares equal to the annotated value.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.NamespaceAwareReference;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public class Enumeration
  extends RestrictionFacet
{
  public static final int CLASS = 61;
  private int m_count;
  private CharArrayReference[] m_values;
  private UnsyncStringBuffer m_literalValue;
  /**
   * Volatile so that validate can skip the synchronized resolve once another thread has finished
   * it.
   */
  private volatile boolean m_isResolved;
  /**
   * Overwritten by every add, so the latest addition decides whether resolve treats the entries as
   * NamespaceAwareReference.
   */
  private boolean m_isNamespaceAware;
  private static final CharArrayReference NAME = new CharString("enumeration");
  private static final int DEFAULT_INITIAL_SIZE = 8;
  
  public Enumeration(SchemaComponent schemaComponent)
  {
    super(schemaComponent);
    
    m_values = new CharArrayReference[8];
    m_count = 0;
    m_literalValue = new UnsyncStringBuffer();
    m_isResolved = false;
  }
  
  /**
   * Splits on the separator and trims each part; e.g. "a, b,c" with ',' yields a, b and c. Two
   * adjacent separators still add an empty entry, while a trailing separator adds nothing because
   * start then equals length.
   */
  public Enumeration(SchemaComponent schemaComponent, CharArrayReference literal, char valueSeparator)
  {
    this(schemaComponent);
    int length = literal.length();
    int end = 0;
    int start = 0;
    while ((end = literal.indexOf(valueSeparator, start)) >= 0)
    {
      CharArrayReference value = Strings.trim(literal.getSubSequence(start, end));
      add(value);
      start = end + 1;
    }
    if (start < length)
    {
      CharArrayReference value = Strings.trim(literal.getSubSequence(start, length));
      add(value);
    }
  }
  
  /**
   * m_count starts at zero here and add rebuilds both the entries and the joined literal. The copy
   * is unresolved, so its entries are re-typed against the new component's basic type.
   */
  protected Enumeration(SchemaComponent schemaComponent, Enumeration enumeration)
  {
    super(schemaComponent);
    
    m_values = new CharArrayReference[enumeration.m_values.length];
    m_literalValue = new UnsyncStringBuffer();
    m_isResolved = false;
    
    m_isNamespaceAware = enumeration.m_isNamespaceAware;
    for (int valueIndex = 0; valueIndex < enumeration.m_count; valueIndex++)
    {
      CharArrayReference value = enumeration.m_values[valueIndex];
      add(value, m_isNamespaceAware);
    }
  }
  
  public void validate(ValidationContext context, CharArrayReference literal, TypeAnnotation typeAnnotation)
    throws ValidationException
  {
    assert (typeAnnotation != null) : "Enumeration::validate(): typeAnnotation is null.";
    if (!m_isResolved) {
      ensureResolved();
    }
    TypedValue typedValue = typeAnnotation.getTypedValue();
    // A TLException from compare counts as no match, and the scan moves on to the next entry.
    for (int valueIndex = 0; valueIndex < m_count; valueIndex++)
    {
      TypedValue value = (TypedValue)m_values[valueIndex];
      try
      {
        if (value.compare(typedValue) == 0) {
          return;
        }
      }
      catch (TLException e) {}
    }
    // With no context, the constraint is thrown instead of reported.
    ValidationConstraint constraint = ValidationConstraint.invalidEnumeration(literal != null ? literal.toString() : "{absent}", m_literalValue.toString());
    if (context != null) {
      context.error(constraint);
    } else {
      throw constraint;
    }
  }
  
  public boolean merge(ValidationContext context, ValidationFacet facet, boolean isResolved)
    throws ValidationException
  {
    assert (facet != null) : "Enumeration::merge(): facet is null.";
    switch (facet.getClassId())
    {
    case Enumeration.CLASS: 
      Enumeration enumeration = (Enumeration)facet;
      if (isResolved)
      {
        // every value of the restricting enumeration must already be allowed here
        for (int valueIndex = 0; valueIndex < enumeration.m_count; valueIndex++)
        {
          CharArrayReference value = enumeration.m_values[valueIndex];
          
          boolean match = false;
          for (int index = 0; index < m_count; index++) {
            if (value.equals(m_values[index]))
            {
              match = true;
              break;
            }
          }
          if (!match) {
            context.error(SchemaComponentConstraint.enumerationValidRestriction(value.toString(), getSchemaComponent().toString()));
          }
        }
        // Once checked, the incoming list replaces the current one; when isResolved is false, the
        // incoming values are appended instead. The add calls that follow overwrite the old slots.
        m_count = 0;
        m_literalValue.clear();
      }
      add(enumeration.m_count, enumeration.m_values, enumeration.m_isNamespaceAware);
      return true;
    }
    return false;
  }
  
  public ValidationFacet copy(SchemaComponent schemaComponent)
  {
    return new Enumeration(schemaComponent, this);
  }
  
  public int getClassId()
  {
    return CLASS;
  }
  
  public final CharArrayReference getName()
  {
    return NAME;
  }
  
  public String toString()
  {
    return m_literalValue.toString();
  }
  
  /**
   * Uses the first entry, which is still raw until validate has resolved the set.
   */
  public void sample(TypedValue value, SampleParameters parameters)
  {
    if (m_count > 0) {
      value.attach(m_values[0]);
    }
  }
  
  public void add(NamespaceAwareReference value)
  {
    // Namespace-aware values may only follow other namespace-aware values or an empty list.
    assert (m_count == 0) || (m_isNamespaceAware);
    m_isNamespaceAware = true;
    add(value, true);
  }
  
  public void add(CharArrayReference value)
  {
    add(value, false);
  }
  
  public void add(int count, CharArrayReference[] values)
  {
    add(count, values, false);
  }
  
  public void add(int count, CharArrayReference[] values, boolean isNamespaceAware)
  {
    assert (count >= 0) : "Enumeration::add(): count less than zero.";
    assert (values != null) : "Enumeration::add(): values is null.";
    for (int i = 0; i < count; i++) {
      add(values[i].copy(true), isNamespaceAware);
    }
  }
  
  public final int getSize()
  {
    return m_count;
  }
  
  public final CharArrayReference getEnumeratedValue(int index)
  {
    assert ((index >= 0) && (index < m_count)) : "Enumeration::getEnumeratedValue(): index out of bounds.";
    return m_values[index];
  }
  
  /**
   * Stores value.copy(true) and appends the value to the joined literal with '|' after the first
   * entry; e.g. adding x, y and z gives "x|y|z".
   */
  public void add(CharArrayReference value, boolean isNamespaceAware)
  {
    ensureCapacity();
    
    m_values[m_count] = value.copy(true);
    m_isResolved = false;
    m_isNamespaceAware = isNamespaceAware;
    
    m_count += 1;
    if (m_count > 1) {
      m_literalValue.append('|');
    }
    m_literalValue.append(value);
  }
  
  private void ensureCapacity()
  {
    // Grows by eight slots when full, e.g. from 8 to 16 when the ninth value arrives.
    if (m_count >= m_values.length)
    {
      CharArrayReference[] values = new CharArrayReference[m_values.length + 8];
      
      System.arraycopy(m_values, 0, values, 0, m_values.length);
      m_values = values;
    }
  }
  
  private synchronized void ensureResolved()
  {
    // Rechecked under the lock so that only one thread converts the entries.
    if (!m_isResolved)
    {
      int valueTypeId = getSchemaComponent().getBasicType();
      for (int valueIndex = 0; valueIndex < m_count; valueIndex++)
      {
        CharArrayReference value = m_values[valueIndex];
        
        TypedValue typedValue = TypedValueFactory.typedValueFor(valueTypeId, m_values[valueIndex]);
        // A namespace-aware entry is given the new typed value before the typed value replaces it
        // in the array.
        if (m_isNamespaceAware) {
          ((NamespaceAwareReference)value).update(typedValue);
        }
        m_values[valueIndex] = typedValue;
      }
      m_isResolved = true;
    }
  }
}
