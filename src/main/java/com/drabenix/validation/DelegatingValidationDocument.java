/*
 * Implements ValidationDocument by forwarding each call unchanged to a replaceable delegate and
 * returning its result. The constructors are protected, so instances come only from subclasses or
 * from this package. The no-argument constructor delegates to BasicTypes.getInstance().
 * setDelegate swaps the target, and every later call goes to the new one. No method checks the
 * delegate, so a null delegate fails with a NullPointerException on the first forwarded call.
 */
package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

import java.util.Iterator;
import java.util.Map;

public class DelegatingValidationDocument implements ValidationDocument {
  
  /**
   * The single target of every forwarded call; it is swapped by setDelegate.
   */
  private ValidationDocument  m_delegate;
  
  protected DelegatingValidationDocument() {
    // Defaults to the document returned by BasicTypes.getInstance().
    this( BasicTypes.getInstance() );
  }
  
  protected DelegatingValidationDocument( ValidationDocument delegate ) {
    m_delegate = delegate;
  }
  
  /**
   * {@inheritDoc}
   */
  public void initContext( ValidationContext context ) {
    m_delegate.initContext( context );
  }
  
  /**
   * {@inheritDoc}
   */
  public Element getElement( QName name, SchemaComponent base ) {
    return m_delegate.getElement( name, base );
  }
  
  /**
   * {@inheritDoc}
   */
  public Map getAllComponents( int component ) {
    return m_delegate.getAllComponents( component );
  }
  
  /**
   * {@inheritDoc}
   */
  public Attribute getAttribute( QName name, SchemaComponent base ) {
    return m_delegate.getAttribute( name, base );
  }
  
  /**
   * {@inheritDoc}
   */
  public SchemaComponent getType( QName name ) {
    return m_delegate.getType( name );
  }
  
  /**
   * {@inheritDoc}
   */
  public AttributeGroup getAttributeGroup( QName name ) {
    return m_delegate.getAttributeGroup( name );
  }
  
  /**
   * {@inheritDoc}
   */
  public QNameTable getQNameTable() {
    return m_delegate.getQNameTable();
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean containsErrors() {
    return m_delegate.containsErrors();
  }
  
  /**
   * {@inheritDoc}
   */
  public Notation getNotation( QName name ) {
    return m_delegate.getNotation( name );
  }
  
  /**
   * {@inheritDoc}
   */
  public Iterator getComponents( int classId, boolean subfamily ) {
    return m_delegate.getComponents( classId, subfamily );
  }
  
  /**
   * {@inheritDoc}
   */
  public SchemaComponent get( int offset ) {
    return m_delegate.get( offset );
  }
  
  /**
   * {@inheritDoc}
   */
  public int getComponentCount() {
    return m_delegate.getComponentCount();
  }
  
  /**
   * {@inheritDoc}
   */
  public Iterator getSubstitutions( QName qualifiedName ) {
    return m_delegate.getSubstitutions( qualifiedName );
  }

  /**
   * {@inheritDoc}
   */
  public Iterator getSchemaLocations() {
    return m_delegate.getSchemaLocations();
  }
  
  public final ValidationDocument getDelegate() {
    return m_delegate;
  }
  
  public void setDelegate( ValidationDocument document ) {
    // Takes effect on the next forwarded call; nothing is carried over from the previous delegate.
    m_delegate = document;
  }
  
}
