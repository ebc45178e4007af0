package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.parser.nodes.ElementMetaNode;

/**
 * Holds the validation state of an element in scope: its name, prefix and depth together with the
 * schema component, content model and constraints assigned to it.
 */
public class ValidationElement
   {
   /**
    * The index passed along when the element is stored.
    */
   protected int m_index;
   
   /**
    * The namespace prefix of the element.
    */
   protected CharArrayReference m_prefix;
   
   /**
    * The qualified name of the element.
    */
   protected QName m_name;

   /**
    * The depth of the element in scope.
    */
   protected int m_depth;

   /**
    * {@code true} if the element is nil.
    */
   protected boolean m_isNil;
   
   /**
    * Active component - the type component associated with the namespace and qualified name of the active element.
    */
   protected SchemaComponent m_component;

   /**
    * Content model of the element if any.
    */
   protected ContentModel m_contentModel;
   
   /**
    * State of the content model of the element.
    */
   protected ContentModelState m_modelContext;
   
   /**
    * Controls the processing model for the content of the element in scope.
    */
   protected int m_processingModel;
   
   /**
    * Bit encoding of the schema facets associated with the type component of the element in scope.
    */
   protected BitVector m_constraints;
   
   /**
    * Created on the first store(NodeOutputSequence, ...) call and refilled on later calls.
    */
   protected ElementMetaNode m_elementMetaNode;
   
   /**
    * update clears it, so re-assigned validation state counts as not yet validated.
    */
   protected boolean m_isValidated;

   /**
    * Construct a {@code ValidationElement}.
    */
   protected ValidationElement(int processingModel, SchemaComponent component, ContentModel cm, 
							  ContentModelState modelContext, BitVector facets)
      {
      // This constructor leaves index, prefix, name and depth at their defaults; toString then
      // depends on component.
      m_component = component;
      m_contentModel = cm;
      m_modelContext = modelContext;
      m_processingModel = processingModel;
      m_constraints = facets;
      }
   /**
    * Construct a {@code ValidationElement}.
    */
   protected ValidationElement(int index, CharArrayReference prefix, QName name, int depth, boolean isNil)
      {
      // m_index is later passed as the numChunks argument of storeElement.
      m_index = index;
      // Holds its own copy of the prefix, which release() gives back.
      m_prefix = prefix != null ? prefix.copy(false) : null;
      m_name = name;
      m_depth = depth;
      m_isNil = isNil;
      }

   /** 
    * {@inheritDoc}
    */
   @Override
   public String toString()
      {
      // Falls back to the element name when no schema component is assigned.
      return m_component != null ? m_component.toString() : "element " + m_name;
      }

   /**
    * Returns the qualified name of the current element in scope.
    * @return the qualified name of the current element in scope.
    */
   public final QName getName()
      {
      return m_name;
      }

   /**
    * Serializes the current element to the supplied output sequence with the supplied type annotation.
    */
   public final void store(OutputSequence output, ElementAnnotation annotation) throws TLException
      {
      // The index goes in the numChunks position and the prefix in the scope position.
      output.storeElement(m_index, m_prefix, m_name, m_depth, annotation, m_isNil);
      }

   /**
    * Serializes the current element to the supplied output sequence with the supplied type annotation.
    */
   public final void store(NodeOutputSequence output, ElementAnnotation annotation) throws TLException
      {
      // The same meta node is reused, so each call overwrites the fields of a node handed out
      // earlier.
      if (m_elementMetaNode == null)
         m_elementMetaNode = new ElementMetaNode();
      m_elementMetaNode.setPrefix(m_prefix);
      m_elementMetaNode.setQName(m_name);
      m_elementMetaNode.setDepth(m_depth);
      m_elementMetaNode.setIsNill(m_isNil);
      m_elementMetaNode.setTypeAnnotation(annotation);
      output.storeElement(m_elementMetaNode);
      }
   
   /**
    * Populates the members of this class with the supplied parameters.
    */
   public void update(int processingModel, SchemaComponent component, ContentModel cm, ContentModelState modelContext, BitVector facets)
      {
      // Replaces only the validation state; index, prefix, name, depth and nil are kept.
      m_processingModel = processingModel;
      m_component = component;
      m_contentModel = cm;
      m_modelContext = modelContext;
      m_constraints = facets;
      m_isValidated = false;
      }
	   
   /**
    * Releases the prefix held by this object.
    */
   public final void release()
      {
      // After the first call the prefix is null, so repeated calls do nothing, and later stores
      // pass a null prefix.
      if (m_prefix != null)
         {
         m_prefix.release();
         m_prefix = null;
         }
      }

   /**
    * Retrieves the schema component associated with this element.
    * @return the schema component associated with this element.
    */
   public final SchemaComponent getComponent()
      {
      return m_component;
      }

   /**
    * Retrieves the ContentModel associated with this element.
    * @return the ContentModel associated with this element.
    */
   public final ContentModel getContentModel()
      {
      return m_contentModel;
      }

   /**
    * Retrieves the current context of the element associated with this object.
    * @return the current context of the element associated with this object.
    */
   public final ContentModelState getModelContext()
      {
      return m_modelContext;
      }

   /**
    * Indicates how contents of this element are processed.
    * @return how contents of this element are processed.
    */
   public final int getProcessingModel()
      {
      return m_processingModel;
      }

   /**
    * Returns the constraints associated with the type of this element.
    * @return the constraints associated with the type of this element.
    */
   public final BitVector getConstraints()
      {
      return m_constraints;
      }

   /**
    * Resets the content model context associated with this validation element
    */
   public final void reset()
      {
      // A content model must be set; a null m_contentModel throws NullPointerException. The
      // current state is discarded in favour of a fresh context.
      m_modelContext = m_contentModel.newContext();
      }

   /**
    * Returns the depth
    * @return the depth of the element
    */
   public int getDepth()
   {
      return m_depth;
   }

   }
