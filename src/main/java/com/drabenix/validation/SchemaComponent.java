/*
 * Base class for named schema components that carry a bit set of options, an optional validation
 * facet and a base component, which together form a derivation chain. Subclasses supply the class
 * ID, content and attribute models, default values and XML output. This class walks the base chain
 * for resolution, compilation, derivation tests and lookups. Resolving marks a component resolved
 * before resolving its base, and then replaces the base with whatever that call returns. Every
 * boolean property lives in the one int m_options and is read and written through the flag
 * constants and the option helpers, and each component also acts as a map entry keyed by its own
 * name.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.Type;
import com.drabenix.xml.types.Validator;

import java.util.Map;

public abstract class SchemaComponent
      implements
         Map.Entry<QName, SchemaComponent>,
         Type
{
   /**
    * Bits 0 to 3 mark derivations that are final for this component; SimpleSchemaComponent turns
    * FINAL_RESTRICTION, FINAL_LIST and FINAL_UNION into its isRestrictable, isListable and
    * isUnionable answers.
    */
   public static final int                       FINAL_EXTENSION            = 1 << 0;

   public static final int                       FINAL_RESTRICTION          = 1 << 1;

   public static final int                       FINAL_UNION                = 1 << 2;

   public static final int                       FINAL_LIST                 = 1 << 3;

   /**
    * Bits 4 to 6 mark blocked derivations and substitution; the default isExtensionBlocked,
    * isRestrictionBlocked and isSubstitutionBlocked below return false without reading them.
    */
   public static final int                       BLOCK_EXTENSION            = 1 << 4;

   public static final int                       BLOCK_RESTRICTION          = 1 << 5;

   public static final int                       BLOCK_SUBSTITUTION         = 1 << 6;

   public static final int                       ABSTRACT                   = 1 << 8;

   /**
    * Content kind is kept as two separate bits; a text-only component has just this one, as set by
    * markTextOnly and by every SimpleSchemaComponent constructor.
    */
   public static final int                       ALLOWS_TEXT                = 1 << 9;

   public static final int                       ALLOWS_ELEMENTS            = 1 << 10;

   /**
    * MIXED is both content bits together (1024 | 512 = 1536), so isMixed and testOption(MIXED)
    * need both, and removing MIXED clears text and element permission at once.
    */
   public static final int                       MIXED                      = ALLOWS_ELEMENTS
                                                                               | ALLOWS_TEXT;

   /**
    * The protected flags from here on record derived state and are changed through their dedicated
    * setters or addOption rather than passed in by outside callers.
    */
   protected static final int                    ANONYMOUS                  = 1 << 12;

   protected static final int                    RESOLVED                   = 1 << 11;

   protected static final int                    RESERVED                   = 1 << 13;

   protected static final int                    DERIVED_BY_EXTENSION       = 1 << 14;

   protected static final int                    DERIVED_BY_RESTRICTION     = 1 << 15;

   protected static final int                    COMPLEX_CONTENT            = 1 << 16;

   protected static final int                    SIMPLE_CONTENT             = 1 << 17;

   protected static final int                    EXTERNAL_SUBSET            = 1 << 18;

   protected static final int                    UNION_TYPE                 = 1 << 19;

   public static final int                       NO_FLAGS                   = 0;

   private SchemaLocation                        m_schemaLocation;

   /**
    * Starts at -1 in every constructor except the copy constructor, which takes the source's
    * value; it changes only through setUniqueId.
    */
   private int                                   m_uniqueId;

   protected int                                 m_options;

   protected QName                               m_name;

   protected ValidationFacet                     m_facet;

   /**
    * Next component up the derivation chain, or null at the root; resolve may replace it with the
    * object that the base's own resolve returns.
    */
   protected SchemaComponent                     m_base;

   private Object                                m_annotation;

   /** The documentation content. * */
   private CharArrayReference                    m_documentation;

   /**
    * Shared placeholder with no name, no base, class ID -1 and no models; it accepts but ignores
    * the model setters and refuses toXML.
    */
   public static final SchemaComponent  NODE_SCHEMA_COMP = new SchemaComponent()
                                                         {
                                                            public int getClassId()
                                                            {
                                                               return -1;
                                                            }

                                                            public ContentModel getContentModel()
                                                            {
                                                               return null;
                                                            }

                                                            public AttributeModel getAttributeModel()
                                                            {
                                                               return null;
                                                            }

                                                            public void setContentModel(
                                                                                        ContentModel contentModel)
                                                            {
                                                            }

                                                            public void setAttributeModel(
                                                                                          AttributeModel attributeModel)
                                                            {
                                                            }

                                                            public CharArrayReference defaultValue(
                                                                                                   ValidationContext context)
                                                            {
                                                               return null;
                                                            }

                                                            public int toXML(
                                                                             QNameTable nameTable,
                                                                             OutputSequence targetSequence,
                                                                             int nodeCount,
                                                                             int firstRef,
                                                                             int uidBase)
                                                                  throws TLException
                                                            {
                                                               // The placeholder has nothing to serialise, so any
                                                               // attempt to write it fails at once.
                                                               throw new UnsupportedOperationException();
                                                            }
                                                         };

   public SchemaComponent()
   {
      this(null, NO_FLAGS);
   }

   public SchemaComponent(QName name)
   {
      this(name, NO_FLAGS);
   }

   public SchemaComponent(QName name, int options)
   {
      this(name, options, null, null);
   }

   /**
    * Every other public constructor funnels into this one, so the unique ID always starts at -1
    * and documentation, annotation and location start null.
    */
   public SchemaComponent(QName name, int options, ValidationFacet facet, SchemaComponent base)
   {
      m_name = name;
      m_options = options;
      m_facet = facet;
      m_base = base;
      m_uniqueId = -1;
   }

   public SchemaComponent(
                          QName name,
                          int options,
                          ContentModel contentModel,
                          ValidationFacet facet,
                          SchemaComponent base,
                          AttributeModel attributeModel)
   {
      // setContentModel and setAttributeModel are abstract, so these calls run the subclass
      // overrides before the subclass's own constructor body has run.
      this(name, options, facet, base);
      setContentModel(contentModel);
      setAttributeModel(attributeModel);
   }

   /**
    * Copies object references, so the copy shares the facet, base, name and location objects with
    * the source; documentation is not among the copied fields.
    */
   protected SchemaComponent(SchemaComponent copy)
   {
      m_annotation = copy.m_annotation;
      m_base = copy.m_base;
      m_facet = copy.m_facet;
      m_name = copy.m_name;
      m_options = copy.m_options;
      m_uniqueId = copy.m_uniqueId;
      m_schemaLocation = copy.m_schemaLocation;
   }

   // interface { Map.Entry<QName, SchemaComponent> }

   public QName getKey()
   {
      // The key is the component name, so NODE_SCHEMA_COMP and any other unnamed component yield a
      // null key.
      return this.getName();
   }

   public SchemaComponent getValue()
   {
      return this;
   }

   public SchemaComponent setValue(SchemaComponent value)
   {
      // The entry's value is always the component itself, so replacing it is always rejected.
      throw new UnsupportedOperationException("read-only");
   }

   public boolean isUserDefined()
   {
      return true;
   }

   // XML data types interface. 

   public final Validator getValidator()
   {
      // Delegates through the overridable getter, so a subclass that overrides getValidationFacet
      // changes this result too; a component without a facet returns null.
      return getValidationFacet();
   }

   public boolean isListType()
   {
      return false;
   }

   public boolean isNillable()
   {
      return false;
   }

   public final CharArrayReference getDocumentation()
   {
      return m_documentation;
   }

   public final void setDocumentation(CharArrayReference documentation)
   {
      m_documentation = documentation;
   }

   public boolean isFullyPermissive(boolean followReferences)
   {
      return false;
   }

   public final SchemaLocation getSchemaLocation()
   {
      return m_schemaLocation;
   }

   public final void setSchemaLocation(SchemaLocation schemaLocation)
   {
      m_schemaLocation = schemaLocation;
   }

   /**
    * Writes no sample output unless a subclass overrides it.
    */
   public void sample(OutputSequence os, SampleParameters samples)
         throws TLException
   {
   }

   public boolean hasSimpleContent()
   {
      return false;
   }

   public boolean mayHaveComplexContent()
   {
      return false;
   }

   public boolean isEmptiable()
   {
      return false;
   }

   // Virtual method implementations ////////////////////////////////////

   public void checkRedefinition(ValidationContext validationDocument)
         throws ValidationException
   {
      // No redefinition checks by default.
   }

   public boolean isExtensionBlocked()
   {
      return false;
   }

   public boolean isRestrictionBlocked()
   {
      return false;
   }

   public boolean isSubstitutionBlocked()
   {
      return false;
   }

   public int getUniqueId()
   {
      return m_uniqueId;
   }

   public void setUniqueId(int uniqueId)
   {
      m_uniqueId = uniqueId;
   }

   public final QName getName()
   {
      return m_name;
   }

   public abstract int getClassId();

   public SchemaComponent resolve(ValidationContext context)
         throws ValidationException
   {
      // An already-resolved component returns at once; setting the flag before resolving the base
      // means a base chain that leads back here stops instead of recursing forever.
      if (!isResolved())
      {
         setIsResolved(true);
         if (m_base != null)
         {
            // The base's resolve result replaces the stored base, so a base may return a different
            // object to stand in its place for later getBase walks.
            m_base = m_base.resolve(context);
         }
      }
      return this;
   }

   public abstract ContentModel getContentModel();

   public abstract AttributeModel getAttributeModel();

   public final SchemaComponent getBase()
   {
      return m_base;
   }

   public abstract void setContentModel(ContentModel contentModel);

   public abstract void setAttributeModel(AttributeModel attributeModel);

   public abstract int toXML(QNameTable nameTable,
                             OutputSequence targetSequence,
                             int nodeCount,
                             int firstRef,
                             int uidBase)
         throws TLException;

   public int getBasicType()
   {
      // Recurses to the root of the base chain, where a component with no base answers 1 unless a
      // subclass overrides this, so derived components report their root's value.
      SchemaComponent base = getBase();
      if (base == null)
      {
         return 1;
      }
      return base.getBasicType();
   }

   public void compile(ValidationContext documentContext,
                       ValidationDocument modelContainer,
                       QNameTable nameTable)
         throws ValidationException
   {
      // Only an anonymous base is compiled from here; a named base is not compiled by this call.
      if (m_base != null && m_base.isAnonymous())
      {
         m_base.compile(documentContext, modelContainer, nameTable);
      }
   }

   public QName getContextName()
   {
      return m_name;
   }

   public ValidationFacet getValidationFacet()
   {
      return m_facet;
   }

   // The following code applies to complex types as well as simple types.

   public void merge(ValidationContext context,
                     ValidationFacet altFacets,
                     boolean lval)
         throws ValidationException
   {
      // With no facet yet, the alternative facets are adopted as they are through
      // setValidationFacet, which a subclass may override to ignore them; otherwise the existing
      // facet merges them in.
      if (m_facet == null)
      {
         setValidationFacet(altFacets);
      }
      else
         m_facet.merge(context, altFacets, lval);
   }

   public void validateSemantics(ValidationContext context,
                                 CharArrayReference lval,
                                 TypeAnnotation typeAnnotation)
         throws ValidationException
   {
      // A component without a facet imposes no value constraints and never throws here.
      if (m_facet != null)
      {
         m_facet.validate(context, lval, typeAnnotation);
      }
   }

   /** Sets the base component of this schema component.
    * 
    * @param base
    */
   public final void setBase(SchemaComponent base)
   {
      m_base = base;
   }

   /** Tests the class ID and the names of the two schema components.
    * 
    * @param schemaComponentType the other component's type.
    * @param schemaComponentName the other component's name.
    */
   public final boolean equals(int schemaComponentType, QName schemaComponentName)
   {
      // Names are matched on their QName unique IDs rather than equals; both this component's name
      // and the argument must be non-null, or a NullPointerException follows.
      return schemaComponentType == getClassId()
             && schemaComponentName.getUniqueId() == m_name.getUniqueId();
   }

   /** Checks to see if this component is derived from the named component. 
    * 
    * This method walks the base components and checks both the class ID
    * and the name of the component.
    * 
    * @param componentType the class ID of the component that this component might be derived from.
    * @param baseName the name of the component that this component might be derived from.
    * @return true if these components are derived, directly or indirectly.
    */
   public boolean isDerivedFrom(int componentType, QName baseName)
   {
      final boolean result;
      // The test includes this component itself before recursing up the chain. For C based on B
      // based on A, asking C with A's class ID and name fails at C and B and succeeds at A; a null
      // baseName never matches, so it yields false.
      if (getClassId() == componentType
         && baseName != null
         && baseName.equals(m_name))
      {
         result = true;
      }
      else
      {
         if (m_base != null)
            result = m_base.isDerivedFrom(componentType, baseName);
         else
            result = false;
      }
      return result;
   }

   /** Checks to see if this component is derived from the given component.
    * 
    * @param derivedComponent the putative base component.
    */
   public boolean isDerivedFrom(SchemaComponent derivedComponent)
   {
      // A component flagged as a union answers by asking it whether it is a base of this one, and
      // the cast requires that component to be a SimpleType; any other component is matched by
      // class ID and name up the chain.
      if (derivedComponent.isUnionType())
         return ((SimpleType)derivedComponent).isBaseOf(this);
      else
         return isDerivedFrom(derivedComponent.getClassId(),
            derivedComponent.getName());
   }

   /** Checks to see if this component is derived from any of the given components.
    * 
    * @param derivedComponents the putative base components.
    */
   public boolean isDerivedFrom(SchemaComponent[] derivedComponents)
   {
      boolean result = false;
      // Stops at the first match; an empty array returns false, and a null element throws a
      // NullPointerException from the isUnionType call.
      for (int i = 0; !result && i < derivedComponents.length; i++)
      {
         result = isDerivedFrom(derivedComponents[i]);
      }
      return result;
   }

   /** Given a class ID and a name, find the corresponding base component.
    * 
    * The component found must be matched against both the class ID and the name.
    * @param componentType
    * @param componentName
    */
   public SchemaComponent find(int componentType, QName componentName)
   {
      SchemaComponent result = this;
      // Walks from this component up the base chain, comparing names by reference rather than
      // equals, so the same QName instance must be passed; returns null when nothing in the chain
      // matches.
      while (result != null
         && (result.getClassId() != componentType || result.getName() != componentName))
      {
         result = result.getBase();
      }
      return result;
   }

   // Common shared implementation for all schema components

   public final boolean isAbstract()
   {
      return (m_options & ABSTRACT) != 0;
   }

   public final void setIsAbstract(boolean abstractIt)
   {
      if (abstractIt)
         m_options |= ABSTRACT;
      else
         m_options &= ~ABSTRACT;
   }

   public final boolean isMixed()
   {
      // True only when both the text and the element bits are set; a component with just one of
      // them is not mixed.
      return (m_options & MIXED) == MIXED;
   }

   public final void setIsMixed(boolean mixed)
   {
      // Clearing mixed removes both bits, leaving a component that allows neither text nor
      // elements, unlike markTextOnly or markElementOnly.
      if (mixed)
         m_options |= MIXED;
      else
         m_options &= ~MIXED;
   }

   public final boolean isDerivedByExtension()
   {
      return testOption(DERIVED_BY_EXTENSION);
   }

   public final boolean isDerivedByRestriction()
   {
      return testOption(DERIVED_BY_RESTRICTION);
   }

   public final int getOptions()
   {
      return m_options;
   }

   public final void setOptions(int options)
   {
      m_options = options;
   }

   public final void addOption(int option)
   {
      m_options |= option;
   }

   public final void removeOption(int option)
   {
      m_options &= ~option;
   }

   public final boolean testOption(int option)
   {
      // Every bit of the argument must be set, so a combined mask such as MIXED needs all its
      // bits, and 0 always passes.
      return (m_options & option) == option;
   }

   /** Checks to see if two components are equivalent.
    * 
    * @param other
    */
   public final boolean equals(SchemaComponent other)
   {
      // Overloads rather than overrides Object.equals, so hash collections still use identity;
      // names and bases are compared by reference, not by value.
      return getClassId() == other.getClassId() && (m_name == other.m_name)
             && (m_base == other.m_base);
   }

   public void setValidationFacet(ValidationFacet facet)
   {
      m_facet = facet;
   }

   public final boolean isAnonymous()
   {
      return (m_options & ANONYMOUS) != 0;
   }

   public final void setIsAnonymous(boolean anonymous)
   {
      if (anonymous)
         addOption(ANONYMOUS);
      else
         removeOption(ANONYMOUS);
   }

   public final boolean isReserved()
   {
      return (m_options & RESERVED) != 0;
   }

   public final void setIsReserved(boolean reserved)
   {
      if (reserved)
         addOption(RESERVED);
      else
         removeOption(RESERVED);
   }

   public abstract CharArrayReference defaultValue(
                                                   ValidationContext context)
         throws TLException;

   /**
    * Leaves exactly the text bit set, so isMixed becomes false.
    */
   public final void markTextOnly()
   {
      addOption(ALLOWS_TEXT);
      removeOption(ALLOWS_ELEMENTS);
   }

   /**
    * Leaves exactly the element bit set, the mirror image of markTextOnly.
    */
   public final void markElementOnly()
   {
      removeOption(ALLOWS_TEXT);
      addOption(ALLOWS_ELEMENTS);
   }

   public final void markMixed()
   {
      addOption(MIXED);
   }

   public final boolean isResolved()
   {
      return (m_options & RESOLVED) != 0;
   }

   /**
    * Kept protected, unlike the other flag setters, so outside callers reach resolution state
    * through resolve.
    */
   protected final void setIsResolved(boolean resolved)
   {
      if (resolved)
         addOption(RESOLVED);
      else
         removeOption(RESOLVED);
   }

   public final Object getAnnotation()
   {
      return m_annotation;
   }

   public final void setAnnotation(Object annotation)
   {
      m_annotation = annotation;
   }

   public final boolean isExternalSubset()
   {
      return testOption(EXTERNAL_SUBSET);
   }

   public final void markAsExternalSubset()
   {
      addOption(EXTERNAL_SUBSET);
   }

   public final boolean isUnionType()
   {
      return testOption(UNION_TYPE);
   }

   public String toString()
   {
      // Prints the whole derivation chain by recursing through each base's toString, as in "C
      // derived from B derived from A"; an unnamed component falls back to Object's identity
      // string.
      if (m_base != null)
      {
         return (m_name != null ? m_name.toString() : super.toString()) + " derived from "
                + m_base.toString();
      }
      else
      {
         return m_name != null ? m_name.toString() : super.toString();
      }
   }

   /** Sets the name of this schema component.
    * 
    * @param name the new QName for this component.
    */
   public final void setName(QName name)
   {
      // The check runs only when assertions are enabled; otherwise a null name is stored, and
      // later calls such as equals(int, QName) throw on it.
      assert name != null : "SchemaComponent::setName(): name is null.";
      m_name = name;
   }

}
