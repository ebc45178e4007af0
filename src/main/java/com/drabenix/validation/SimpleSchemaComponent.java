/*
 * Abstract base for components whose content is text: every constructor adds ALLOWS_TEXT, the
 * content model is always the shared empty model, and only an attribute model is stored. Compiling
 * covers an anonymous base first and then the attribute model. The final flags in the options
 * decide whether the component may be restricted, listed or joined into a union.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.model.EmptyContentModel;

public abstract class SimpleSchemaComponent extends SchemaComponent
{
   private AttributeModel m_attributeModel;

   public SimpleSchemaComponent()
   {
      // The implicit super() sets no flags, so ALLOWS_TEXT is the only option this constructor
      // leaves set.
      this.addOption(ALLOWS_TEXT);
   }

   public SimpleSchemaComponent(QName name)
   {
      super(name);
      this.addOption(ALLOWS_TEXT);
   }

   public SimpleSchemaComponent(QName name, int options)
   {
      super(name, options);
      // Added after the caller's options are stored, so ALLOWS_TEXT joins whatever flags were
      // passed rather than replacing them.
      this.addOption(ALLOWS_TEXT);
   }

   public boolean isListType()
   {
      // List-ness is inherited from the base chain; a component with no base answers false here.
      return m_base != null && m_base.isListType();
   }

   public final ContentModel getContentModel()
   {
      return EmptyContentModel.getInstance();
   }

   /**
    * The content model cannot be changed; the argument is dropped.
    */
   public final void setContentModel(ContentModel contentModel)
   {
   }

   public final AttributeModel getAttributeModel()
   {
      return m_attributeModel;
   }

   public final void setAttributeModel(AttributeModel attributeModel)
   {
      m_attributeModel = attributeModel;
   }

   public void compile(
                       ValidationContext documentContext,
                       ValidationDocument modelContainer,
                       QNameTable nameTable)
         throws ValidationException
   {
      // Repeats the inherited anonymous-base step, because this override does not call
      // super.compile before compiling the attribute model.
      if (m_base != null && m_base.isAnonymous())
      {
         m_base.compile(documentContext, modelContainer, nameTable);
      }

      if (m_attributeModel != null)
      {
         m_attributeModel.compile(documentContext);
      }
   }

   public final boolean isRestrictable()
   {
      // Each of these three checks returns false when the matching FINAL flag is set.
      return !testOption(FINAL_RESTRICTION);
   }

   public final boolean isListable()
   {
      return !testOption(FINAL_LIST);
   }

   public final boolean isUnionable()
   {
      return !testOption(FINAL_UNION);
   }

}
