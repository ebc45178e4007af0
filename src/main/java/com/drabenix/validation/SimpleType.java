/*
 * Models a schema simple type. Resolving it sets its base: a restriction, union or list, or
 * xs:anySimpleType when none is given. It then takes over or copies the base's validation facet
 * and merges extra constraining facets into it. resolve must run before the derivation queries,
 * because isDerivedFromList, isDerivedFromUnion, isDerivedFrom and isBaseOf walk or delegate to
 * the base it sets and to the union option it adds. sample writes an example element for the type
 * into an OutputSequence, adding an xsi:type attribute when the element is the root.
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
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.TypedValue;

public class SimpleType extends SimpleSchemaComponent
{
   /**
    * Class id returned by getClassId; other components compare a base's class id against it, as
    * checkRedefinition does.
    */
   public static final int CLASS = 4;

   /**
    * Printed by toString in place of the name for a type built without one.
    */
   private static final CharArrayReference ANONYMOUS = new CharString("anonymous");

   public SimpleType() {}

   public SimpleType(QName name)
   {
      super(name);
   }

   public SimpleType(QName name, ValidationFacet validationFacet)
   {
      super(name);
      setValidationFacet(validationFacet);
   }

   public SimpleType(QName name, int options)
   {
      super(name, options);
   }

   /**
    * Package-private constructor that sets no name, so toString reports the type as anonymous.
    */
   SimpleType(ValidationFacet validationFacet)
   {
      setValidationFacet(validationFacet);
   }

   public String toString()
   {
      return new StringBuffer("simpleType ").append(getName() != null ? (Object)getName() : (Object)ANONYMOUS).toString();
   }

   public boolean isNillable()
   {
      return true;
   }

   public void sample(OutputSequence out, SampleParameters params) throws TLException
   {
      // Depth zero marks the root element, the only case that gets the xsi:type attribute below.
      boolean isRoot = (params.getCurrentDepth() == 0);
      ElementAnnotation annotation = params.getElementAnnotation();
      // The annotation comes from params and is reused across calls, so it is reset before being
      // filled for this element.
      annotation.reset();
      // The sample value comes from the validation facet; whether it is empty is later passed to
      // storeElement.
      TypedValue type = getValidationFacet().sample(params);
      annotation.setTypedValue(type);
      annotation.setSchemaType(this);
      annotation.setXSIType(getName());
      QName name = getName();
      CharArrayReference namespaceURI = name.getNamespaceURI();
      PrefixMapping ns  = params.getInScopeNamespaces();
      // Looks for a prefix already bound to the type's namespace in the current scope; when one is
      // found, no namespace declaration is written.
      CharArrayReference prefix = ns.resolveReverse(namespaceURI, false);
      boolean nsOutput = false;
  
      if (prefix == null)
      {
         // A name with no namespace takes the null reference as prefix. An unbound namespace gets
         // the schema location's default prefix, or a generated one if that is absent, and is
         // flagged so a declaration is written after the element.
         if (namespaceURI == null)
         {
            prefix = CharArrayReference.NULL_REFERENCE;
         }
         else
         {
            nsOutput = true;
            prefix = (getSchemaLocation() != null) ? getSchemaLocation().getDefaultPrefix() : null;
            if (prefix == null)
            {
               prefix = params.autoGeneratePrefix(namespaceURI);
            }
         }
      }
  
      // You can't have a "Qualified name with an empty prefix"
      if (prefix.length() == 0)
      {
         prefix = null;
      }
  
      // Node ids come from params.nextNodeId in call order. The element is stored first, and its
      // namespace, attribute and text nodes follow at depth plus one.
      out.storeElement(params.nextNodeId(),
                       prefix,
                       params.resolve(name),
                       params.getCurrentDepth(),
                       annotation,
                       type.isEmpty());
  
      if (nsOutput)
      {
         out.storeNamespace(params.nextNodeId(),
                            prefix,
                            namespaceURI,
                            params.getCurrentDepth() + 1,
                            null,
                            true);
         // Records the new binding in the in-scope mapping so later lookups resolve this namespace
         // to the same prefix.
         ns.put(prefix, namespaceURI, params.getCurrentDepth() - 1);
      }
  
      if (isRoot)
      {
         // At the root, the type name is written out as xsi:type
         TypeAnnotation typeAnnotation = params.getTypeAnnotation();
         typeAnnotation.reset();
         typeAnnotation.setSchemaType(BasicTypes.XS_QNAME);
         CharArrayReference xsiTypeName;
  
         // The attribute value is the lexical QName: with prefix "p" and local name "T" it is
         // "p:T"; with no prefix it is just "T".
         if (prefix != null)
         {
            xsiTypeName = new UnsyncStringBuffer().append(prefix).append(':').append(getName().getLocalName());
         }
         else
         {
            xsiTypeName = getName().getLocalName();
         }
  
         // Declare the xsi namespace
         out.storeNamespace(params.nextNodeId(),
                            ValidationDocument.XSI_PREFIX,
                            ValidationDocument.XSI_URI,
                            params.getCurrentDepth() + 1,
                            null,
                            true);
  
         ns.put(prefix, ValidationDocument.XSI_PREFIX, ValidationDocument.XSI_URI, params.getCurrentDepth() - 1);
  
         out.storeAttribute(params.nextNodeId(),
                          ValidationDocument.XSI_PREFIX,
                          params.resolve(ValidationDocument.XSI_TYPE),
                          xsiTypeName,
                          params.getCurrentDepth() + 1,
                          typeAnnotation,
                          null,
                          true);
      }

      // The text node holding the sample value is stored last, as a child of the element.
      out.storeText(params.nextNodeId(), type, params.getCurrentDepth() + 1, true);
  
   }

   public int toXML(QNameTable nameTable, OutputSequence out, int nodeId, int startId, int depth)
           throws TLException
   {
      // Serialising a simple type through this method is not supported; every call throws.
      throw new UnsupportedOperationException();
   }

   public boolean hasSimpleContent()
   {
      return true;
   }

   /**
    * A redefinition is accepted only when this type restricts a simple type that carries the same
    * name; any other shape is reported as a redefine error.
    */
   public void checkRedefinition(ValidationContext validationContext) throws ValidationException
   {
      if (!isDerivedByRestriction() || getBase() == null
          || getBase().getClassId() != CLASS || !getBase().getName().equals(getName()))
      {
         validationContext.error(SchemaRepresentationConstraint.redefineTypeError(toString()));
      }
   }

   public final int getClassId() { return CLASS; }

   public SchemaComponent resolve(ValidationContext validationContext) throws ValidationException
   {
      // The resolved flag is set before any base is resolved. A cycle that leads back here
      // therefore returns this instead of recursing again.
      if (!isResolved())
      {
         setIsResolved(true);

         SchemaComponent base = getBase();

         if (base != null)
         {
            int classId = base.getClassId();

            // 10: restriction
            if (classId == Restriction.CLASS)
            {
               // The restriction is replaced by the component it resolves to, which becomes the
               // real base of this type.
               SchemaComponent resolvedBase = base.resolve(validationContext);
               setBase(resolvedBase);

               // A simple type cannot restrict a base marked final for restriction, nor a complex
               // type. Both cases are reported, and resolution carries on.
               if (resolvedBase.testOption(FINAL_RESTRICTION))
               {
                  validationContext.error(SchemaComponentConstraint.simpleTypeDerivation(toString(),
                                                                                         base.toString()));
               }

               // 3: complex type
               if (resolvedBase.getClassId() == ComplexType.CLASS)
               {
                  validationContext.error(SchemaComponentConstraint.simpleTypeDerivationComplex(toString(),
                                                                                                resolvedBase.toString()));
               }

               addOption(DERIVED_BY_RESTRICTION);

               ConstrainingFacet baseFacet = null;
               ValidationFacet facet = resolvedBase.getValidationFacet();

               // The base facet is copied with this type as owner, so the facets merged below
               // change only the copy.
               if (facet != null)
               {
                  setValidationFacet(facet.copy(this));
                  baseFacet = facet.getConstraining();
               }

               if (baseFacet != null && ((Restriction)base).isBasedOnAnynonymous())
               {
                  // The root Restriction for an anonymous type might contain some constraining facets.
                  // We merge these facets with those first
                  merge(validationContext, baseFacet);
               }

               // The restriction's own facets are merged after the base's copy is in place, so
               // they apply on top of it.
               ConstrainingFacet facets = ((Restriction)base).getConstraints();

               if (facets != null)
               {
                  merge(validationContext, facets);
               }
            }
            // 90: union, 80: list
            else if (classId == Union.CLASS ||
                     classId == List.CLASS)
            {
               // A union or list base is resolved, and its validation facet is shared directly
               // rather than copied. A union base also sets the union option that isDerivedFrom
               // and isBaseOf test.
               base = base.resolve(validationContext);
               setBase(base);
               setValidationFacet(base.getValidationFacet());

               addOption(DERIVED_BY_RESTRICTION);

               if (classId == Union.CLASS)
               {
                  addOption(UNION_TYPE);
               }
            }

            // When the base derives from this type, the base is searched for a simple type of this
            // name. If that search finds this very object, the type derives from itself and a
            // circular definition is reported.
            if (getBase().isDerivedFrom(this))
            {
               SchemaComponent component = getBase().find(CLASS, getName());
               if (component == this)
               {
                  validationContext.error(SchemaComponentConstraint.circularSimpleType(toString()));
               }
            }
         }
         else
         {
            // A type with no base derives from xs:anySimpleType.
            setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
         }

         // The superclass finishes resolving the inherited parts; later calls skip straight to
         // returning this.
         return super.resolve(validationContext);
      }

      return this;
   }

   public final CharArrayReference defaultValue(ValidationContext validationContext)
   {
      return null;
   }

   public boolean isDerivedFrom(SchemaComponent component)
   {
      // A union type counts as derived from a component only if that component is not itself a
      // union and the union base derives from it.
      if (isUnionType())
      {
         assert m_base instanceof Union;
         return !component.isUnionType() && m_base.isDerivedFrom(component);
      }

      return(super.isDerivedFrom(component));
   }

   public final boolean isDerivedFromList()
   {
      // Walks the base chain until it finds a list or reaches a component with no base.
      SchemaComponent base = getBase();

      while (base != null)
      {
         // 80: list
         if (base.getClassId() == List.CLASS)
         {
            return true;
         }

         base = base.getBase();
      }

      return false;
   }

   public final boolean isDerivedFromUnion()
   {
      // Same walk as isDerivedFromList, looking for the union class id instead.
      SchemaComponent base = getBase();

      while (base != null)
      {
         // 90: union
         if (base.getClassId() == Union.CLASS)
         {
            return true;
         }

         base = base.getBase();
      }

      return false;
   }

   public final boolean isBaseOf(SchemaComponent component)
   {
      if (isUnionType())
      {
         // For a union type the check is handed to the union base. Otherwise this type is a base
         // of the component exactly when the component derives from it.
         return((Union)m_base).isBaseOf(component);
      }

      return(component.isDerivedFrom(this));               
   }

   private void merge(ValidationContext context,
                      ConstrainingFacet mainFacets)
           throws ValidationException
   {
      // Each facet kind present in mainFacets is merged in turn through the inherited merge
      // overload: pattern, enumeration, min/max, length, then digits. Absent kinds are skipped.
      PatternFacet patternFacet = mainFacets.getPatternFacet();
      if (patternFacet != null)
      {
         merge(context, patternFacet, true);
      }

      Enumeration enumeration = mainFacets.getEnumeration();
      if (enumeration != null)
      {
         merge(context, enumeration, true);
      }

      MinMaxFacet minMaxFacet = mainFacets.getMinMaxFacet();
      if (minMaxFacet != null)
      {
         merge(context, minMaxFacet, true);
      }

      LengthFacet lengthFacet = mainFacets.getLengthFacet();
      if (lengthFacet != null)
      {
         merge(context, lengthFacet, true);
      }

      DigitsFacet digitsFacet = mainFacets.getDigitsFacet();
      if (digitsFacet != null)
      {
         merge(context, digitsFacet, true);
      }
   }
}
