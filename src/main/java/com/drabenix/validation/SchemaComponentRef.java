/*
 * Abstract component that keeps only a name, its owning validation document and a constraining
 * facet built around itself. It fixes the content model, attribute model and validation facet to
 * null and turns their setters into no-ops. As a result, inherited merge and validateSemantics
 * calls find no facet and do nothing, and getValidator returns null.
 */
package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;

public abstract class SchemaComponentRef extends SchemaComponent
{
   protected final ValidationDocument m_validationDocument;

   protected final ConstrainingFacet m_constrainingFacet;

   public SchemaComponentRef(
                             ValidationDocument validationDocument,
                             QName name)
   {
      super(name);
      m_validationDocument = validationDocument;
      // The constraining facet receives this before any subclass constructor has run, and it is
      // held apart from m_facet, which stays null.
      m_constrainingFacet = new ConstrainingFacet(this);
   }

   /**
    * This method should return null. 
    *
    * @return null.
    */
   public final ContentModel getContentModel()
   {
      return null;
   }

   /**
    * This method should return null. 
    *
    * @return null.
    */
   public final AttributeModel getAttributeModel()
   {
      return null;
   }

   public final void setContentModel(ContentModel contentModel)
   {
   }

   public final void setAttributeModel(AttributeModel attributeModel)
   {
   }

   public final ValidationFacet getValidationFacet()
   {
      return null;
   }

   /**
    * Ignoring the argument keeps merge from storing a facet here, since merge finds m_facet null
    * and hands it to this no-op.
    */
   public final void setValidationFacet(ValidationFacet facet)
   {
   }

   public void validateSemantics(CharSequence lval)
   {
   }
}
