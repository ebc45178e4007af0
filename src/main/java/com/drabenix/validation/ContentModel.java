/*
 * Declares the operations of a content model used in validation: newContext creates a
 * ContentModelState, which accept and complete take as an argument, and find searches with an
 * element collection, a QName and a base.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;

import java.util.Collection;

public interface ContentModel {
  
  public void accept( ValidationContext context, SchemaComponent parent, ContentModelState state, QName qname ) throws ValidationException;

  public void complete( ValidationContext context, SchemaComponent parent, ContentModelState state ) throws ValidationException;

  public ContentModelState newContext();
  
  public boolean find( Collection<Element> elements, QName qname, SchemaComponent base );
  
}
