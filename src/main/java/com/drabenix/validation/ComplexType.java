/*
 * Models a schema complex type. It resolves its derivation from a base by extension or
 * restriction, and it writes either sample instance elements or its own schema element to an
 * OutputSequence. resolve sets the DERIVED_BY_* flags and inherits options, the validation facet,
 * the particle model and the attribute model from the base. It reports each constraint violation
 * to the ValidationContext and keeps going. sample and toXML both walk the base chain for a
 * particle model when this type has none. resolve reads the SIMPLE_CONTENT and COMPLEX_CONTENT
 * flags that markSimpleContent and markComplexContent set, so those flags only affect resolution
 * if they are set before it runs.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.DigitsFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MinMaxFacet;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

public class ComplexType extends ComplexSchemaComponent {

  /** the class identifier for this component */
  public static final int             CLASS              = 3;

  /** the text used for types without a name */
  private static final CharArrayReference ANONYMOUS          = new CharString( "anonymous" );

  /** the complexType element name */
  private static final CharArrayReference COMPLEX_ATTRIBUTE  = new CharString( "complexType" );

  /** the name attribute */
  private static final QName          NAME_QNAME         = new QName( null, new CharString( "name" ) );

  public ComplexType() {
    super();
  }

  public ComplexType( QName name ) {
    super( name );
  }

  public ComplexType( QName name, boolean isAbstract, boolean isMixed, int finalSpec, int blockSpec ) {
    super( name, isAbstract, isMixed, finalSpec, blockSpec );
  }

  @Override
  public String toString() {
    // An unnamed type yields "complexType anonymous"; a named one appends the QName's own string
    // form.
    return ( new StringBuffer( "complexType " ) ).append( (getName() != null) ? (Object)getName() : (Object)ANONYMOUS ).toString();
  }

  public final int getClassId() {
    return CLASS;
  }

  /**
   * return true, if this type is logically nillable for xsi:nil.
   */
  public boolean isNillable() {
    // Always true, whatever options are set on the type.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void sample( OutputSequence seq, SampleParameters params ) throws TLException {
    // Depth 0 means this call writes the document root; only the root gets the xsi namespace
    // declaration and the xsi:type attribute below.
    boolean root = ( params.getCurrentDepth() == 0 );
    boolean isEmptyType = false;
    ElementAnnotation annotation = params.getElementAnnotation();
    // The annotation object comes from params and may hold data from an earlier element, so it is
    // reset before it describes this one.
    annotation.reset();
    annotation.setSchemaType( getBase() );
    annotation.setXSIType( getName() );
    CharArrayReference prefix = null;
    boolean declaredNamespace = false;
    TypedValue value = null;

    boolean simpleContent = hasSimpleContent();
    if ( simpleContent ) {
      // For simple content the value is sampled once and copied, so the same value annotates the
      // element here and is written as its text at the end.
      value = getValidationFacet().sample( params ).copyValue( false );
      annotation.setTypedValue( value );
    }

    // getName() is dereferenced without a check, so sampling needs a named type; its namespace URI
    // decides the element prefix.
    CharArrayReference uri = getName().getNamespaceURI();
    PrefixMapping mapping = params.getInScopeNamespaces();
    prefix = mapping.resolveReverse( uri, false );
    if ( prefix == null ) {
      if ( uri == null ) prefix = CharArrayReference.NULL_REFERENCE;
      else {
        declaredNamespace = true;
        prefix = ( getSchemaLocation() != null ) ? getSchemaLocation().getDefaultPrefix() : null;
        if ( prefix == null ) {
          prefix = params.autoGeneratePrefix( uri );
        }
      }
    }
    // An empty prefix becomes null, so the element name is stored without a prefix.
    if ( prefix.length() == 0 ) prefix = null;
    int id = params.nextNodeId();
    // Only a type without simple content whose content model is the shared EmptyContentModel
    // instance is flagged as empty.
    isEmptyType = !simpleContent && ( getContentModel() == EmptyContentModel.getInstance() );
    seq.storeElement( id, prefix, params.resolve( getName() ), params.getCurrentDepth(), annotation, isEmptyType );
    // Namespace nodes, attributes and children are stored one level below the element; the depth
    // is lowered again as the last step.
    params.incrementDepth();

    if ( declaredNamespace ) {
      seq.storeNamespace( params.nextNodeId(), prefix, uri, params.getCurrentDepth(), null, true );
      // The new binding is registered at the element's own depth, which is the current depth minus
      // one.
      mapping.put( prefix, uri, params.getCurrentDepth() - 1 );
    }
    if ( root ) {
      TypeAnnotation ta = params.getTypeAnnotation();
      ta.reset();
      ta.setSchemaType( BasicTypes.XS_QNAME );
      CharArrayReference localName;
      if ( prefix != null ) {
        // The xsi:type value is a qualified name string: prefix "tns" and local name "Order" give
        // "tns:Order", and with no prefix it is only the local name.
        localName = ( new UnsyncStringBuffer() ).append( prefix ).append( ':' ).append( getName().getLocalName() );
      } else {
        localName = getName().getLocalName();
      }
      seq.storeNamespace( params.nextNodeId(), ValidationDocument.XSI_PREFIX, ValidationDocument.XSI_URI, params.getCurrentDepth(), null, true );
      // The xsi binding is also registered at the element's depth, so later lookups at deeper
      // levels can find it.
      mapping.put( prefix, ValidationDocument.XSI_PREFIX, ValidationDocument.XSI_URI, params.getCurrentDepth() - 1 );
      seq.storeAttribute( params.nextNodeId(), ValidationDocument.XSI_PREFIX, params.resolve( ValidationDocument.XSI_TYPE ),
          localName, params.getCurrentDepth(), ta, null, true );
    }
    AttributeModel model = getAttributeModel();
    if ( model != null ) {
      Iterator iterator = model.iterator();
      while ( iterator.hasNext() ) {
        Attribute attr = (Attribute)iterator.next();
        // Each attribute samples itself into the same sequence, after the namespace nodes and
        // before any content.
        attr.sample( seq, params );
      }
    }
    if ( simpleContent ) {
      seq.storeText( params.nextNodeId(), value, params.getCurrentDepth(), true );
    } else {
      // walk up the base chain until a complex base provides a particle model
      ParticleModel particleModel = getParticleModel();
      SchemaComponent base = getBase();
      // The walk stops before a base of class id SimpleType.CLASS, since each base is cast to
      // ComplexSchemaComponent. If no model is found, no child elements are sampled.
      while ( particleModel == null && ( base != null && base.getClassId() != SimpleType.CLASS ) ) {
        particleModel = ( (ComplexSchemaComponent)base ).getParticleModel();
        base = base.getBase();
      }
      if ( particleModel != null ) {
        // The model found here samples child elements at the raised depth.
        particleModel.sample( seq, params );
      }
    }
    params.decrementDepth();
  }

  /**
   * {@inheritDoc}
   */
  public int toXML( QNameTable table, OutputSequence stream, int depth, int from, int to ) throws TLException {
    // The element is stored under index "to"; the method returns the next free index after
    // everything it writes.
    stream.storeElement( to, KeywordTable.XS_PREFIX, table.get( KeywordTable.SCHEMA_URI, COMPLEX_ATTRIBUTE ), depth, null, false );
    // The name attribute is written only when from equals depth, one level below the element.
    if ( from == depth ) {
      stream.storeAttribute( to, null, NAME_QNAME, getName().getLocalName(), depth + 1, null, null, true );
    }
    // Only content that is not simple writes a particle; other types produce just the element.
    if ( !hasSimpleContent() ) {
      ParticleModel particleModel = getParticleModel();
      SchemaComponent base = getBase();
      while ( particleModel == null && ( base != null && base.getClassId() != SimpleType.CLASS ) ) {
        particleModel = ( (ComplexSchemaComponent)base ).getParticleModel();
        base = base.getBase();
      }
      if ( particleModel != null ) {
        // The particle tree writes one level deeper and returns its updated index, so numbering
        // continues from where the children stop.
        to = particleModel.getRoot().toXML( table, stream, depth + 1, from, to );
      }
    }
    // Incremented after the children; with no particle, to = 5 comes back as 6.
    to++;
    return to;
  }

  /**
   * Returns true if this type has simple content
   */
  public boolean hasSimpleContent() {
    return testOption( SIMPLE_CONTENT );
  }

  /**
   *  {@inheritDoc}
   *  @see #isDerivedFrom(SchemaComponent)
   *  @see #isDerivedByRestriction()
   *  @see #isDerivedByExtension()
   */
  public void checkRedefinition( ValidationContext context ) throws ValidationException {
    // && binds tighter than ||, so redefinition passes only for a type derived by restriction or
    // extension whose base exists and has the same name. For example, an extension of a
    // differently named base is reported.
    if ( !isDerivedByRestriction() && !isDerivedByExtension() || getBase() == null || !getBase().getName().equals( getName() ) ) {
      context.error( SchemaRepresentationConstraint.redefineTypeError( toString() ) );
    }
  }

  public SchemaComponent resolve( ValidationContext context ) throws ValidationException {
    // The flag is set before any base is resolved, so a re-entrant call reached through a cyclic
    // base returns this at once instead of recursing.
    if ( !isResolved() ) {
      setIsResolved( true );
      if ( getBase() != null ) {
        int baseClass = getBase().getClassId();
        if ( baseClass == Extension.CLASS ) {
          ( (Extension)getBase() ).extend( context, this );
          SchemaComponent base = getBase();
          boolean baseIsSimpleType = base.getClassId() == SimpleType.CLASS;
          // A base with FINAL_EXTENSION cannot be extended; the error is reported, but resolution
          // continues.
          if ( base.testOption( FINAL_EXTENSION ) ) {
            context.error( SchemaComponentConstraint.nonExtendableComplexType( toString(), base.toString() ) );
          }
          // DERIVED_BY_EXTENSION is set on every extension, and DERIVED_BY_RESTRICTION on every
          // restriction.
          addOption( DERIVED_BY_EXTENSION );
          if ( testOption( SIMPLE_CONTENT ) ) {
            // Simple content may not extend anyType or a ComplexType base that lacks simple
            // content.
            if ( base == BasicTypes.XS_ANY_TYPE || ( base.getClassId() == CLASS && !base.testOption( SIMPLE_CONTENT ) ) ) {
              context.error( SchemaRepresentationConstraint.simpleContentExtensionInvalid( toString(), base.toString() ) );
            }
          }
          if ( baseIsSimpleType ) {
            if ( isComplexContent() ) {
              // A simple-type base combined with complex content is reported.
              context.error( SchemaRepresentationConstraint.srcCt1( toString() ) );

            }
          }
          // On extension, ALLOWS_ELEMENTS and ALLOWS_TEXT and a copy of the base's validation facet
          // are inherited.
          if ( base.testOption( ALLOWS_ELEMENTS ) ) {
            addOption( ALLOWS_ELEMENTS );
          }
          if ( base.testOption( ALLOWS_TEXT ) ) {
            addOption( ALLOWS_TEXT );
          }
          ValidationFacet baseFacet = base.getValidationFacet();
          if ( baseFacet != null ) {
            // This type gets its own copy of the base's facet, so later merges do not change the
            // base.
            setValidationFacet( baseFacet.copy( this ) );
          }
        } else if ( baseClass == Restriction.CLASS ) {
          SchemaComponent oldBase = getBase();
          // The Restriction wrapper is replaced by the component it resolves to; oldBase is kept
          // so its constraining facets can be merged below.
          SchemaComponent newBase = oldBase.resolve( context );
          setBase( newBase );
          boolean baseIsSimpleType = newBase.getClassId() == SimpleType.CLASS;
          // A base of class id SimpleType.CLASS is allowed only with simple content or when it is anyType.
          if ( baseIsSimpleType && ( !isSimpleContent() && newBase != BasicTypes.XS_ANY_TYPE ) ) {
            context.error( SchemaComponentConstraint.restrictionSimpleType( getName().toString(), newBase.getName().toString() ) );
          }
          if ( getBase().testOption( FINAL_RESTRICTION ) ) {
            context.error( SchemaComponentConstraint.nonExtendableComplexType( toString(), newBase.toString() ) );
          }
          addOption( DERIVED_BY_RESTRICTION );
          int newBaseClassId = newBase.getClassId();
          if ( newBaseClassId == ComplexType.CLASS ) {
            // If the base has neither ALLOWS_ELEMENTS nor complex content, this type may not set
            // ALLOWS_ELEMENTS.
            // Otherwise, without them the base model must be emptiable; with them a missing
            // particle model is taken from the base, and a present one is checked against it.
            if ( !newBase.testOption( ALLOWS_ELEMENTS ) && !newBase.testOption( COMPLEX_CONTENT ) ) {
              if ( testOption( ALLOWS_ELEMENTS ) ) {
                context.error( SchemaComponentConstraint.elementsInDerivedSimpleType( newBase.toString(), toString() ) );
              }
            } else {
              // The cast relies on the class id check above, which confirmed the base is a
              // ComplexType.
              ParticleModel newBaseParticleModel = ( (ComplexType)newBase ).getParticleModel();
              if ( !testOption( ALLOWS_ELEMENTS ) && !testOption( COMPLEX_CONTENT ) ) {
                if ( newBaseParticleModel != null && !newBaseParticleModel.isEmptiable() ) {
                  context.error( SchemaComponentConstraint.baseContentNotEmptiable( newBase.toString(), toString() ) );
                }
              } else if ( newBaseParticleModel != null ) {
                ParticleModel restriction = getParticleModel();
                if ( restriction == null ) {
                  // The base's particle model object is taken over as is, not copied.
                  setParticleModel( newBaseParticleModel );
                } else {
                  newBaseParticleModel.validateRestriction( context, restriction, this );
                }
              } else if ( getParticleModel() != null ) context.error( SchemaComponentConstraint.elementsInDerivedSimpleType(
                                                                          newBase.toString(), toString() ) );
            }
            // ALLOWS_TEXT here requires it on the base; when both have it, the base facet is copied
            // and must not be null.
            if ( newBase.testOption( ALLOWS_TEXT ) ) {
              if ( testOption( ALLOWS_TEXT ) ) {
                ValidationFacet baseFacet = newBase.getValidationFacet();
                assert baseFacet != null : "ComplexType::resolve(): base facet of simple type is null.";
                setValidationFacet( baseFacet.copy( this ) );
                // Only a Restriction wrapper carries constraining facets; each facet it declares
                // is merged into the copied facet.
                if ( oldBase.getClassId() == Restriction.CLASS ) {
                  ConstrainingFacet baseFacets = ( (Restriction)oldBase ).getConstraints();
                  PatternFacet baseValFacet = baseFacets.getPatternFacet();
                  if ( baseValFacet != null ) merge( context, baseValFacet, true );
                  Enumeration enumeration = baseFacets.getEnumeration();
                  if ( enumeration != null ) merge( context, enumeration, true );
                  MinMaxFacet minMax = baseFacets.getMinMaxFacet();
                  if ( minMax != null ) merge( context, minMax, true );
                  LengthFacet lengthFacet = baseFacets.getLengthFacet();
                  if ( lengthFacet != null ) merge( context, lengthFacet, true );
                  DigitsFacet digitsFacet = baseFacets.getDigitsFacet();
                  if ( digitsFacet != null ) merge( context, digitsFacet, true );

                }
              }
            } else if ( testOption( ALLOWS_TEXT ) ) {
              context.error( SchemaComponentConstraint.textNotAllowed( newBase.toString(), toString() ) );
            }
          }
          // Here "base" is this type's attribute model and "restriction" is the new base's model.
          // Whichever is missing is created empty, so restrict never receives a null model; a
          // simple-type base skips the restriction check.
          AttributeModel base = getAttributeModel();
          AttributeModel restriction = newBase.getAttributeModel();
          if ( base != null || restriction != null ) {
            if ( base == null ) {
              AttributeModel model = new AttributeModel( this );
              setAttributeModel( model );
              base = getAttributeModel();
            } else {
              if ( restriction == null && !baseIsSimpleType ) {
                AttributeModel model = new AttributeModel( newBase );
                // The empty model is attached to the base component itself, not only used locally.
                newBase.setAttributeModel( model );
                restriction = newBase.getAttributeModel();
              }
            }
            if ( !baseIsSimpleType ) {
              base.restrict( context, restriction );
            }
          }
        }
        // Reported as circular when the base derives from this type and a CLASS lookup of this
        // name finds this component.
        if ( getBase().isDerivedFrom( this ) && getBase().find( CLASS, getName() ) == this ) {
          context.error( SchemaComponentConstraint.circularComplexType( toString() ) );
        }

      } else {
        // default is <restriction base="ur-Type" />
        setBase( BasicTypes.XS_ANY_TYPE );
      }
    }
    return this;
  }
  public final void markComplexContent() {
    addOption( COMPLEX_CONTENT );
  }
  
  public final void markSimpleContent() {
    addOption( SIMPLE_CONTENT );
  }
  
  /**
   * Tests the same option as hasSimpleContent.
   */
  public final boolean isSimpleContent() {
    return testOption( SIMPLE_CONTENT );
  }
  
  public final boolean isComplexContent() {
    return testOption( COMPLEX_CONTENT );
  }
  
}
