/*
 * Extends the attribute list so each entry also keeps an AttributeMarkup holding the white-space
 * before the name, the white-space around the equals sign and the quote character. This lets
 * attributes and namespace declarations be written back as they appeared. The overridden factory
 * gives every slot that markup, and the add methods fill it right after the base add.
 */
package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

public class RoundTrippedAttributes extends Attributes
{     
  public RoundTrippedAttributes()
  {
    this(16);
  }
  
  public RoundTrippedAttributes(int capacity)
  {
    super(capacity);
  }
  
  /**
   * Every slot the base list creates comes from here, so the casts in getAttributeMarkup and in
   * the add methods hold.
   */
  @Override
  protected Attribute newAttribute()
  {
    return new RoundTrippedAttribute();
  }
  
  protected static class RoundTrippedAttribute extends Attribute
  {
    private final AttributeMarkup m_attributeMarkup = new AttributeMarkup();
    
    @Override
    public void release()
    {
      // Releases the three white-space references along with the base fields; the quote type is
      // not released, and both add methods set it again.
      super.release();
      m_attributeMarkup.getWhiteSpaceAfterEquals().release();
      m_attributeMarkup.getWhiteSpaceBeforeEquals().release();
      m_attributeMarkup.getWhiteSpaceBeforeName().release();
     }
  }
  
  public final AttributeMarkup getAttributeMarkup(int pos)
  {
    return ((RoundTrippedAttribute)get(pos)).m_attributeMarkup;
  }
  
  public void add(CharArrayReference ns, CharArrayReference lname, CharArrayReference value,
    int asSpecified, char quoteType, CharArrayReference wsbf, CharArrayReference wsbe, CharArrayReference wsaf)
  {
    super.add(ns, lname, value, asSpecified, quoteType);
    // m_count - 1 is the entry the base add has just appended, so the markup is filled in on that
    // entry.
    AttributeMarkup am = ((RoundTrippedAttribute)get(m_count - 1)).m_attributeMarkup;
    am.setWhiteSpaceBeforeName(wsbf);
    am.setWhiteSpaceBeforeEquals(wsbe);
    am.setWhiteSpaceAfterEquals(wsaf);
    am.setQuoteType(quoteType);
  }
  
	public void addNamespace(CharArrayReference prefix, CharArrayReference namespaceURI, int asSpecified, char quoteType,
    CharArrayReference wsbf, CharArrayReference wsbe, CharArrayReference wsaf)
	{
	  super.addNamespace(prefix, namespaceURI, asSpecified, quoteType);
    AttributeMarkup am = ((RoundTrippedAttribute)get(m_count - 1)).m_attributeMarkup;
    am.setWhiteSpaceBeforeName(wsbf);
    am.setWhiteSpaceBeforeEquals(wsbe);
    am.setWhiteSpaceAfterEquals(wsaf);
    am.setQuoteType(quoteType);
	}	
}
