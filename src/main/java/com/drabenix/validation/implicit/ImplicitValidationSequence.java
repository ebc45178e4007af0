package com.drabenix.validation.implicit;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.BaseURIParserContextWrapper;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import java.io.CharArrayReader;
import java.io.IOException;

/** An OutputSequence which alters the behaviour of an OutputSequence pipeline.
  * The ImplicitValidationSequence (IVS) will pick out xsi:schemaLocation and 
  * xsi:noNamespaceSchemaLocation attributes to compile the indicated schema 
  * as well as compile any internal or external DTD indicated.  Either or both
  * of Schema or DTD validation can be disabled.
  *
  * The IVS maintains an internal record of namespace information so it can 
  * determine the type and nil attributes on an element.
  *
  * Note that none of the events are actually sent to the underlying 
  * OutputSequence until the @lt;startTag&gt; corresponding to the event has
  * been received.
  */
public class ImplicitValidationSequence
   extends DelegatingOutputSequence
{

   /** A reference to the ParserContext being used by this IVS.
     * Used for error handling, base URIs, Entity Resolution,
     * and Namespace Bindings.
     */
   private final BaseURIParserContextWrapper m_parserContext;

   /** The internal representation of the xsi:schemaLocation attribute QName.
     */
   private final int m_schemaLocationIndex;

   /** The internal representation of the xsi:noNamespaceSchemaLocation
     * attribute QName.
     */
   private final int m_noNamespaceSchemaLocationIndex;

   /** The internal representation of the xsi:nil attribute QName.
     */
   private final int m_nilIndex;

   /** The internal representation of the xsi:type attribute QName.
     */
   private final int m_typeIndex;

   /** Indicates whether or not Schema validation is active.  Note that if the value 
     * is false the schemaLocation and nil/type resolution will be turned off and no
     * Schema Compilations will be performed.
     */
   private boolean m_isSchemaValidationActive;

   /** Indicates whether or not DTD validation is active.  If set to false
     * no DTD Compilations will be performed.
     */
   private boolean m_isDTDValidationActive;

   /** Set up storage for element information until flush() is called.
     */
   private int m_nodeId;

   /** The prefix on the elementName being stored.
     */
   private CharArrayReference m_prefix;

   /** A reference to the elementName being stored.
     */
   private QName m_name;

   /** Set up storage for attribute information.
     * These attributes are used during schema compilation
     * and are then passed to the underlying OutputSequence.
     */
   private final Attributes m_attributes;

   /** A reference to the depth of the element being stored.
     */
   private int m_depth;

   /** A reference to the elementAnnotation being stored.
     */
   private ElementAnnotation m_elementAnnotation;

   /** A reference to the nil property being stored.
     */
   private boolean m_isNil;

   /** A buffer to collect attribute values if streaming is needed.
     */
   private final UnsyncStringBuffer m_buffer;

   /** If set to true then the IVS is in the process of collecting data values.
     */
   private boolean m_isStreamed;

   /** A Stack of SchemaReferences recording the output sequences to restore
     * once the embedded validating output sequences are complete.
     */
   private final Stack<SchemaReference> m_validators;

   /** An individual compiler used to compile all Schemas found indicated within an
     * instance Document.
     */
   private SchemaCompiler m_schemaCompiler;

   /** The PrefixMapping object associated with the ParserContext.  This is used to 
     * store namespace information as we walk the Document.
     */
   private final PrefixMapping m_prefixMapping;

   /** A reference to the processing model being used.
     */
   private final int m_processingModel;

   /** A reference to a marker indicating whether or not the Document being validated is standalone.
     * The processing model used at validation time relys on this.
     */
   private boolean m_isStandalone;
  
   /** The well-known namespace URI for XML Schema Instance Documents.
     */
   private static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

   /** A String representing the noNamespaceSchemaLocation attribute of the XSI URI.
     */
   private static final String XSI_NO_NAMESPACE_SCHEMA_LOCATION = "noNamespaceSchemaLocation";

   /** A String representing the schemaLocation attribute of the XSI URI.
     */
   private static final String XSI_SCHEMA_LOCATION = "schemaLocation";

   /** A String representing the nil attribute of the XSI URI.
     */
   private static final String XSI_NIL = "nil";

   /** A String representing the type attribute of the XSI URI.
     */
   private static final String XSI_TYPE = "type";

   /** The text to match when looking for a SYSTEM ID.
     */
   private static final String SYSTEM = "SYSTEM";

   /** The text to match when looking for a PUBLIC ID.
     */
   private static final String PUBLIC = "PUBLIC";

   /** Constructor.  Creates a new IVS with a specified OutputSequence to write to.
     * @param ctx a <code>ParserContext</code> referenced by this IVS.
     * @param os an OutputSequence to pass events to.
     * @param model an int indicating the processing model used by this IVS.
     */
   public ImplicitValidationSequence(final ParserContext ctx,
                                     final OutputSequence os,
                                     final int model)
   {
      this(ctx, os, true, true, model);
   }

   /** Constructor.  Creates a new IVS with a specifed OutputSequence to write to 
     * and various booleans indicating whether or not Schema or DTD compilation 
     * is active.
     * @param ctx a <code>ParserContext</code> referenced by this IVS.
     * @param os an OutputSequence to pass events to.
     * @param schemaValidationActive set to true if Schema Validation will be used.
     * @param dtdValidationActive set to true if DTD Validation will be used.
     * @param model an int indicating the processing model used by this IVS.
     */
   public ImplicitValidationSequence(final ParserContext ctx,
                                     final OutputSequence os,
                                     final boolean schemaValidationActive,
                                     final boolean dtdValidationActive,
                                     final int model)
   {
      super(os);
      assert ctx != null : "ImplicitValidationSequence(): parserContext is null.";

      m_parserContext = new BaseURIParserContextWrapper(ctx);
      m_isSchemaValidationActive = schemaValidationActive;
      m_isDTDValidationActive = dtdValidationActive;
      m_processingModel = model;

      final QNameTable names = ctx.getNameTable();

      m_schemaLocationIndex = names.get(XSI_URI, XSI_SCHEMA_LOCATION).getUniqueId();
      m_noNamespaceSchemaLocationIndex = names.get(XSI_URI, XSI_NO_NAMESPACE_SCHEMA_LOCATION).getUniqueId();
      m_nilIndex = names.get(XSI_URI, XSI_NIL).getUniqueId();
      m_typeIndex = names.get(XSI_URI, XSI_TYPE).getUniqueId();
      m_attributes = new Attributes();
      m_buffer = new UnsyncStringBuffer();
      m_validators = new Stack<SchemaReference>();
      m_depth = -1;
 
      m_prefixMapping = ctx.getPrefixMapping();
      m_elementAnnotation = new ElementAnnotation();
   }

   public final QNameTable getNameTable(){ return m_parserContext.getNameTable(); }

   /** Receives notification of a Document being stored. 
     * Passes along the event to the next OutputSequence in the pipeline.
     * @param version a <code>CharArrayReference</code> representing the XML version value.
     * @param pa a reference to the PropertyAccessor associated with the Markup being stored.
     */
   public final void storeDocument(final CharArrayReference version, 
                                   final PropertyAccessor pa) throws TLException
   {
      m_isStandalone = false;
      // pass the event down
      super.storeDocument(version, pa);
      // set the base URI
      m_parserContext.extractBaseURI(version); 
   }

   /** Receives notification of a namespace declaration event.
     * Note that we cannot just pass along the namespace NEXT because we store the namespace
     * information for potential compilation of schema information.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param prefix a <code>CharArrayReference</code> representing the prefix of the namespace to be declared.
     * @param namespace a <code>CharArrayReference</code> representing the namespaceURI being used.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param markup a <code>AttributeMarkup</code> representing the Markup being used.
     * @param complete a boolean indicating whether this is a complete namespace value.
     */
   public final void storeNamespace(final int nodeInfoId,
                                    final CharArrayReference prefix,
                                    final CharArrayReference namespace,
                                    final int depth,
                                    final AttributeMarkup markup,
                                    final boolean complete) throws TLException
   {
      if (depth == 0)
      {
         flush(depth);
         super.storeNamespace(nodeInfoId, prefix, namespace, depth, markup, complete);
      }
      else
      {
         if (!complete)
         {
            m_isStreamed = true;
            m_buffer.append(namespace);
         }
         else
         {
            final CharArrayReference value = (m_isStreamed ? m_buffer.append(namespace).copy(true) : namespace.copy(true));
            final CharArrayReference storedPrefix = ((prefix != null) ? prefix.copy(true) : null);

            // now put into attribute array for storage
            m_attributes.addNamespace(storedPrefix, value, depth, AttributeMarkup.getQuoteType(markup));

            if(m_isStreamed)
            {
               m_buffer.clear();
               m_isStreamed = false;
            }

            // notify the prefix mapping
            m_prefixMapping.put(this, storedPrefix, value, depth - 1);
         }
      }
   }

   /** Receives notification of an attribute declaration event.
     * Note that we cannot just pass along the attribute NEXT because we store the attribute information
     * for potential compilation of schema information.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param prefix a <code>CharArrayReference</code> representing the prefix of the namespace to be declared.
     * @param localName a <code>QName</code> representing the name of the attribute being declared.
     * @param value a <code>CharArrayReference</code> representing the value of the declared attribute.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param attrAnn a <code>TypeAnnotation</code> representing any type information associated with this attribute.
     * @param markup an <code>AttributeMarkup</code> representing the Markup being used.
     * @param complete a boolean indicating whether this is a complete attribute value.
     */
   public final void storeAttribute(final int nodeInfoId,
                                    final CharArrayReference prefix,
                                    final QName localName,
                                    final CharArrayReference value,
                                    final int depth,
                                    final TypeAnnotation attrAnn,
                                    final AttributeMarkup markup,
                                    final boolean complete) throws TLException
   {
      if (depth == 0)
      {
         flush(depth);
         super.storeAttribute(nodeInfoId, prefix, localName, value, depth, attrAnn, markup, complete);
      }
      else
      {
         if (!complete)
         {
            m_isStreamed = true;
            m_buffer.append(value);
         }
         else
         {
            final CharArrayReference attrValue = (m_isStreamed ? m_buffer.append(value).copy(true) : value.copy(false));
            final CharArrayReference storedPrefix = ((prefix != null) ? prefix.copy(false) : null);

            // now put into attribute array for storage
            m_attributes.add(storedPrefix, localName, attrValue, depth, null, markup != null ? markup.getQuoteType() : '"');

            // now perform resolution if we're doing schema validation
            if (m_isSchemaValidationActive)
            {
               final int qnameIndex = localName.getUniqueId();
               boolean xsiAttribute = false;
               if (qnameIndex == m_schemaLocationIndex)
               {
                  // compile it
                  compileSchema(attrValue, false);
                  xsiAttribute = true;
               }
               else if (qnameIndex == m_noNamespaceSchemaLocationIndex)
               {
                  // compile it
                  compileSchema(attrValue, true);
                  xsiAttribute = attrAnn == null;
               }
               else if(attrAnn == null)
               {
                  if (qnameIndex == m_typeIndex)
                  {
                     xsiAttribute = true;
                     m_elementAnnotation.setXSIType(resolveXSIType(attrValue));
                  }
                  else if (qnameIndex == m_nilIndex)
                  {
                     xsiAttribute = true;
                     m_elementAnnotation.setXSINil(XSDBoolean.parse(attrValue, false));
                  }
               }
               else
               {
                  m_attributes.getTypeAnnotation(m_attributes.getLength() - 1).copy(attrAnn);
               }

               if(xsiAttribute)
               {
                   m_attributes.getTypeAnnotation(m_attributes.getLength() - 1).makeXSIAttribute();
               }
            }

            if(m_isStreamed)
            {
               m_buffer.clear();
               m_isStreamed = false;
            }
         }
      }
   }

   /** Receives notification of a binary event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param type a <code>CharArrayReference</code> representing the type of the binary data.
     * @param body a <code>byte</code> array representing the binary data.
     * @param offset an int representing the start position in the body byte[].
     * @param length an int representing the length of the data being stored.
     * @param depth an int representing the depth at which the binary event occurs.
     * @param complete a boolean indicating whether this is a complete binary value.
     */
   public final void storeBinary(final int nodeInfoId,
                                 final CharArrayReference type,
                                 final byte[] body,
                                 final int offset,
                                 final int length,
                                 final int depth,
                                 final boolean complete) throws TLException
   {
      flush(depth);
      super.storeBinary(nodeInfoId, type, body, offset, length, depth, complete);
   }

   /** Receives notification of a cdata event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param data a <code>CharArrayReference</code> representing the CDATA data.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param complete a boolean indicating whether this is a complete cdata value.
     */
   public final void storeCData(final int nodeInfoId,
                                final CharArrayReference data,
                                final int depth,
                                final boolean complete) throws TLException
   {
      flush(depth);
      super.storeCData(nodeInfoId, data, depth, complete);
   }

   /** Receives notification of a comment event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param comment a <code>CharArrayReference</code> representing the comment data.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param complete a boolean indicating whether this is a complete comment value.
     */
   public final void storeComment(final int nodeInfoId,
                                  final CharArrayReference comment,
                                  final int depth,
                                  final boolean complete) throws TLException
   {
      flush(depth);
      super.storeComment(nodeInfoId, comment, depth, complete);
   }

   /** Receives notification of an element declaration event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param prefix a <code>CharArrayReference</code> representing the prefix of the element name.
     * @param elementName a <code>QName</code> representing the name of the element being declared.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param elementAnnotation a <code>ElementAnnotation</code> representing any type information associated with this element.
     * @param isNil a boolean indicating whether this is a nil element.
     */
   public final void storeElement(final int nodeInfoId,
                                  final CharArrayReference prefix,
                                  final QName elementName,
                                  final int depth,
                                  final ElementAnnotation elementAnnotation,
                                  final boolean isNil) throws TLException
   {
      flush(depth);
      m_nodeId = nodeInfoId;
      m_prefix = ((prefix != null) ? prefix.copy(false) : null);
      m_name = elementName;
      m_depth = depth;
      m_isNil = isNil;
      if (elementAnnotation != null) m_elementAnnotation.copy(elementAnnotation);
      else m_elementAnnotation.reset();
   }

   /** Receives notification of a processing instruction event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param target a <code>CharArrayReference</code> representing the processing instruction target.
     * @param data a <code>CharArrayReference</code> representing the processing instruction data.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param buffer a <code>CharArrayReference</code> representing the buffer used to store streamed data.
     * @param complete a boolean indicating whether this is a complete namespace value.
     */
   public final void storePI(final int nodeInfoId,
                             final CharArrayReference target,
                             final CharArrayReference data,
                             final int depth,
                             final CharArrayReference buffer,
                             final boolean complete) throws TLException
   {
      flush(depth);
      super.storePI(nodeInfoId, target, data, depth, buffer, complete);
   }

   /** Receives notification of a text event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param text a <code>CharArrayReference</code> representing the text event.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param complete a boolean indicating whether this is a complete comment value.
     */
   public final void storeText(final int nodeInfoId,
                               final CharArrayReference text,
                               final int depth,
                               final boolean complete) throws TLException
   {
      flush(depth);
      super.storeText(nodeInfoId, text, depth, complete);
   }

   /** Receives notification of a whitespace event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param wsData a <code>CharArrayReference</code> representing the whitespace data.
     * @param depth an int representing the depth at which the namespace event occurs.
     * @param complete a boolean indicating whether this is a complete comment value.
     */
   public final void storeWhiteSpace(final int nodeInfoId,
                                     final CharArrayReference wsData,
                                     final int depth,
                                     final boolean complete) throws TLException
   {
      flush(depth);
      super.storeWhiteSpace(nodeInfoId, wsData, depth, complete);
   }

   /** Receives notification of an XML Declaration event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param version a <code>CharArrayReference</code> representing the XML version declared.
     * @param encoding a <code>CharArrayReference</code> representing the encoding of the document.
     * @param standalone a <code>CharArrayReference</code> representing the standalone value of the declaration.
     * @param extra a <code>CharArrayReference</code> representing any extra data on the declaration.
     */
   public final void storeXMLDeclaration(final int nodeInfoId,
                                         final CharArrayReference version,
                                         final CharArrayReference encoding,
                                         final CharArrayReference standalone,
                                         final CharArrayReference extra) throws TLException
   {
      super.storeXMLDeclaration(nodeInfoId, version, encoding, standalone, extra);
      checkStandalone(standalone);
   }

   /** Receives notification of a DOCTYPE Declaration event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param rootName a <code>CharArrayReference</code> representing the root element name declared.
     * @param publicOrSystem a <code>CharArrayReference</code> a value representing whether this is a public or system DTD. 
     * @param internalMarkup a <code>CharArrayReference</code> representing any internal markup.
     * @param type a <code>DocTypeMarkup</code> representing the type of this DTD.
     * @param complete a boolean indicating whether this the complete DOCTYPE.
     */
   public final void storeDocTypeDeclaration(final int nodeInfoId,
                                             final CharArrayReference rootName,
                                             final CharArrayReference publicOrSystem,
                                             final CharArrayReference internalMarkup,
                                             final DocTypeMarkup type,
                                             final boolean complete) throws TLException
   {
      super.storeDocTypeDeclaration(nodeInfoId, rootName, publicOrSystem, internalMarkup, type, complete);
      if (m_isDTDValidationActive) compileDTD(publicOrSystem, internalMarkup, complete);
   }

   /** Receives notification of a TypedValue event.
     * @param value a <code>TypedValue</code> representing the value of the event.
     */
   public final void storeTypedValue(final TypedValue value) throws TLException
   {
      flush(-1);
      super.storeTypedValue(value);
   }

   /** Receives notification of document completeness.
     */
   public final void setComplete() throws TLException
   {
      flush(-1);
      super.setComplete();
   }

   /** Notifies the ImplicitValidationSequence of an error encountered while 
    * processing.
    * @param priority the <code>Priority</code> of the message.
    * @param exVal the <code>TLException</code> representing the error encountered.
    */
   public final void notify(final Priority priority, final TLException exVal) throws TLException
   {
      super.notify(priority, exVal);
   }

   /** Overrides the OutputSequence associated with this IVS.
     * This method is only useful if the IVS is being used as a top level OutputSequence.
     * @param os an OutputSequence the IVS will pass its events to.
     */
   public final void setOutputSequence(final OutputSequence os)
   {
      assert os != null : "ImplicitValidationSequence::setOutputSequence(): outputSequence is null.";
      target(os);
   }

   /** If there is any error condition encountered notify
     * the ParserContext.     
     * @param exVal the <code>TLException</code> thrown by the in process operation
     */
   private void error(final TLException exVal) throws TLException
   {
      if (!m_parserContext.addMessage(2, exVal)) throw exVal;
   }

   /** Checks to see if there is anything to flush to the next OutputSequence
     * @param depth an integer value representing the current document depth
     */
   private void flush(final int depth) throws TLException
   {
      if (m_name != null)
      {
         try
         {
            super.storeElement(m_nodeId, m_prefix, m_name, m_depth, m_elementAnnotation, m_isNil);
            m_nodeId = m_attributes.store(getOutputSequence(), ++m_nodeId);
         }
         finally
         {
            m_nodeId = 0;
            m_name = null;
            if (m_prefix != null)
            {
               m_prefix.release();
               m_prefix = null;
            }

            m_attributes.clear();
         }
      }

      while(!m_validators.isEmpty())
      {
         final SchemaReference validator = m_validators.peek();
         if(validator.m_depth < depth) break;
         m_validators.pop();
         super.setComplete();
         target(validator.m_outputSequence);
      }

      // now invalidate any namespace prefixes that have been declared
      // at this depth or greater.
      m_prefixMapping.unwind(this, depth);
   }

   /** Compiles the internal/external DTD subset indicated in a Document and its 
     * referenced external entities.  The compiled DTD is then used in a 
     * ValidatingOutputSequence and this IVS acts as the OutputSequence for that
     * one.  The ValidatingOutputSequence performs DTD validation on one or 
     * more Documents.
     * @param externalId a <code>CharArrayReference</code> representing the external identifier of the DTD.
     * @param internalSubset a <code>CharArrayReference</code> representing the internal DTD subset.
     * @param complete a <code>boolean</code> set to true if this is a complete DTD subset.
     */
   private void compileDTD(final CharArrayReference externalId,
                           final CharArrayReference internalSubset,
                           final boolean complete) throws TLException
   {
      assert m_isDTDValidationActive : "ImplicitValidationSequence::compileDTD(): DTD validation is disabled.";
      if(!complete && internalSubset != null)
      {
         // perform a stream to storage
         m_buffer.append(internalSubset);
      }
      else
      {
         try
         {
            // we have everything so now we can process the DTD
            final DTDCompiler compiler = new DTDCompiler(m_parserContext);

            // process any internal subset first
            if(internalSubset != null)
            {
               CharArrayReference scratch;

               if(m_buffer.length() > 0)
               {
                  // we streamed the internal subset so we need to pick up everything before processing
                  m_buffer.append(internalSubset);
                  scratch = (CharArrayReference)m_buffer;
               }
               else
               {
                  // no streaming occurred so we can just process it all
                  scratch = internalSubset;
               }
              
               final CharArrayReader reader = new CharArrayReader(scratch.getArray(), scratch.getOffset(), scratch.getLength());
               compiler.setStream(reader);
               compiler.parse();
            }

            // now process any external subset, once there is no internal
            // subset or the declaration is complete
            if(externalId != null && (internalSubset == null || complete))
            {
               CharArrayReference systemId = extractId(externalId);
               final CharArrayReference baseURI = m_parserContext.getBaseURI();

               if (systemId != null && systemId.indexOf(':') == -1)
               {
                  // relative system id, resolve it against the base URI
                  if (m_parserContext.getBaseURI() != null)
                  {
                     final UnsyncStringBuffer fullSystemId = new UnsyncStringBuffer();
                     fullSystemId.append(m_parserContext.getBaseURI());
                     if (systemId.indexOf('/') != 0)
                     {
                        fullSystemId.append('/');
                     }
                     fullSystemId.append(systemId);
                     systemId = fullSystemId;
                  }
               }
               else if (systemId != null)
               {
                  // we've got a fully qualified system id
                  // calculate the base URI based on it
                  m_parserContext.extractBaseURI(systemId);
               }

               compiler.setStream(m_parserContext.read(systemId));
               compiler.parse();
               m_parserContext.setBaseURI(baseURI);
            }
            validateUsing(compiler.compileAll(), false);
         }
         catch(IOException ex)
         {
            error(new TLException(ex));
         }
         catch(TLException ex)
         {
            throw ex;
         }
         catch(Exception ex)
         {
            assert false : ex + "Should never be thrown.";
         }
         finally
         {
            m_buffer.clear();
         }
      }
   }

   /** Compiles a single schema indicated in a Document.  
     * @param location a <code>CharArrayReference</code> representing the resource to be used.
     * @param noNamespace a <code>boolean</code> set to true if the schema has no target namespace.
     */
   private void compileSchema(final CharArrayReference location, 
                              final boolean noNamespace) throws TLException
   {
      assert location != null : "ImplicitValidationSequence::compileSchema(): location is null.";

      if (m_schemaCompiler == null)
         m_schemaCompiler = new SchemaCompiler(m_parserContext);

      // initialize it
      m_schemaCompiler.initialize(m_parserContext);

      final CharArrayReference targetNamespace;
      if(noNamespace)
         targetNamespace = m_schemaCompiler.include(m_parserContext, null, location);
      else
         targetNamespace = m_schemaCompiler.include(m_parserContext, location);

      if(noNamespace && targetNamespace != null)
      {
         error(SchemaRepresentationConstraint.importNoNamespaceMismatch());
      }
     
      // perform validation
      validateUsing(m_schemaCompiler.compileAll(), true);
   }

   /** Utility method for creating a ValidatingOutputSequence and assigning it as the next output sequence
     * in the pipeline.  This method is used when Schema or DTD information is resolved and needs to be created.
     * @param document a <code>ValidationDocument</code> representing the Schema or DTD used by the SVS
     * @param isSchema a <code>boolean</code> representing whether or not we're creating a Schema validator
     */
   private void validateUsing(final ValidationDocument document, final boolean isSchema)
   {
      // create the new pipeline object and add the current outputsequence as it's downstream
      final ValidatingOutputSequence svs = new ValidatingOutputSequence(m_parserContext, document, getOutputSequence(), m_processingModel);

      // remember the current output sequence so it can be restored
      final SchemaReference schemaReference = new SchemaReference(isSchema, document, getOutputSequence(), m_depth);      

      if(m_isStandalone) svs.markAsStandalone();

      // make the new svs the output sequence
      target(svs);
      m_validators.push(schemaReference);
   }


   /** Internal method for parsing an XSIType lexical and returning a QName for it.
     * @param lexical a <code>CharArrayReference</code> used to extract information from to resolve prefixes.
     * @return the QName representing the current QName with any default namespaces resolved
     */
   protected QName resolveXSIType(final CharArrayReference lexical) throws TLException
   {
      assert lexical != null : "DeferredValidationOutputSequence::resolveXSIType(): lexical is null.";

      CharArrayReference prefix = null; CharArrayReference name = null;

      final QName outType;

      try
      {
         final int index = lexical.indexOf(':');
         if(index > 0)
         {
            prefix = lexical.getSubSequence(0, index);
            name = lexical.getSubSequence(index + 1, lexical.length());
         }
         else
         {
            prefix = null;
            name = lexical.copy(false);
         }

         final CharArrayReference nsUri = m_prefixMapping.get(this, prefix, m_depth);
         if(prefix != null && nsUri == null)
         {
            throw WellFormedException.illegalXSITypePrefix(prefix.toString());
         }
         else
         {
            outType = m_parserContext.getNameTable().get(nsUri, name);
         }
      }
      finally
      {
         if(prefix != null) prefix.release();
         if(name != null) name.release();
      }

      return outType;
   }

   /** Utility method for extracting an identifier from either a SYSTEM or PUBLIC
     * lexical.  This method first looks for SYSTEM and matches in a case-sensitive
     * manner.  If a SYSTEM identifier is found then the start is the beginning
     * of the next (non-whitespace) string.  If the lexical matches PUBLIC the system
     * identifier is found from the end, or last literal in the data.
     * @param id a <code>CharArrayReference</code> representing the data to be transformed.
     * @return a <code>CharArrayReference</code> representing only the identifier data.
     */
   private static CharArrayReference extractId(final CharArrayReference id)
   {
      assert id != null : "ImplicitValidationSequence::extractId(): externalId is null.";

      int start = 0; int end;
      final int length = id.length();

      if(Strings.equalsSubsequence(id, 0, SYSTEM.length(), SYSTEM))
      {
         for(start = SYSTEM.length(); start < length && CharacterClasses.isWhitespace(id.charAt(start)); start++);
         for(end = start + 1; end < length && !CharacterClasses.isWhitespace(id.charAt(end)); end++);
         end = end - 1;
      }
      else
      {
         assert Strings.equalsSubsequence(id, 0, PUBLIC.length(), PUBLIC) : "ImplicitValidationSequence::extractId(): externalId matched neither SYSTEM nor PUBLIC.";
         // first find the last literal
         for(end = length - 1; CharacterClasses.isWhitespace(id.charAt(end)); end--);

         final char quote = id.charAt(end);

         // now find the start of it all
         for(start = end - 1; start >= 0 && id.charAt(start) != quote; start--);
      }

      return id.getSubSequence(start + 1, end);
   }

   private void checkStandalone(final CharArrayReference standalone)
   {
      if(standalone != null && standalone.equals("yes"))
      {
         m_isStandalone = true;
      }
   }

   private static final class SchemaReference
   {
      protected final boolean m_isSchema;
      private final OutputSequence m_outputSequence;
      private final int m_depth;

      private SchemaReference(final boolean isSchema, final ValidationDocument document, 
                              final OutputSequence outputSequence, final int depth)
      {
         assert document != null : "ImplicitValidationSequence(): validationDocument is null.";
         assert outputSequence != null : "ImplicitValidationSequence(): outputSequence is null.";

         m_isSchema = isSchema;
         m_outputSequence = outputSequence;
         m_depth = depth;
      }
   }
}
