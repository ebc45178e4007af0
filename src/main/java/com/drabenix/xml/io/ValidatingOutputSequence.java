package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.util.xml.XML;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.Notation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.XSI;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyPatternMatcher;
import com.drabenix.validation.model.AnyContentModel;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.parser.nodes.AttributeMetaNode;
import com.drabenix.xml.parser.nodes.BinaryMetaNode;
import com.drabenix.xml.parser.nodes.CDataMetaNode;
import com.drabenix.xml.parser.nodes.CommentMetaNode;
import com.drabenix.xml.parser.nodes.DocTypeDeclarationMetaNode;
import com.drabenix.xml.parser.nodes.ElementMetaNode;
import com.drabenix.xml.parser.nodes.ProcessingInstructionMetaNode;
import com.drabenix.xml.parser.nodes.TextMetaNode;
import com.drabenix.xml.parser.nodes.WhiteSpaceMetaNode;
import com.drabenix.xml.parser.nodes.XMLDeclarationMetaNode;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

import java.util.Iterator;

/**
 * Validating filter between a producer and either an OutputSequence or a NodeOutputSequence. An
 * element start is held pending until the next event, so its namespace and attribute events can be
 * collected. It is then validated, forwarded with its attributes, and followed by any defaulted
 * attributes.
 */
public class ValidatingOutputSequence extends AbstractOutputSequence implements NodeOutputSequence, EntityListener, NotationListener 
{
    /* Fields */
    private QNameTable m_qNameTable;
    /**
     * The pending element, not yet validated or forwarded. It is null when no start tag is
     * waiting.
     */
    private ValidationElement m_element;
    private boolean m_isNameRemapEnabled;
    protected ValidationDocument m_validationDocument;
    /**
     * The parameter-based store methods forward to m_outputSequence directly. The MetaNode-based
     * ones forward to m_nodeOutputSequence. Each family therefore needs its matching sink to be
     * set.
     */
    protected OutputSequence m_outputSequence;
    private NodeOutputSequence m_nodeOutputSequence;
    /**
     * Validated, still-open elements. Each entry keeps its own component, content model, model
     * context and processing model, so the parent's state can be restored when it is popped.
     */
    private Stack<ValidationElement> m_stack;
    private SchemaComponent m_component;
    private AttributeModel m_attributeModel;
    /**
     * Bits for the attributes seen on the current element, filled while its attributes are
     * validated. Defaulting and the completeness check read them. Cleared at the start of each
     * element's validation.
     */
    private BitVector m_attributeExistence;
    private ContentModel m_contentModel;
    private ContentModelState m_modelContext;
    private int m_processingModel;
    private int m_originalProcessingModel;
    /**
     * Shared by multi-part namespace, attribute and text values. Each user clears it once its
     * final chunk arrives, so one multi-part value must finish before another begins.
     */
    private final UnsyncStringBuffer m_accumulator;
    private AttributeMetaNode m_attributeMetaNode;
    private ElementAnnotation m_elementAnnotation;
    private ValidationContext m_validationContext;
    private KeyPatternMatcher m_keyPatternMatcher;
    /**
     * Scope set by refine. It is restored when the stack empties and on reset(false).
     */
    private ValidationElement m_refinement;
    protected final Attributes m_attributes;
    /**
     * Raw lexical xsi:type of the pending element. It is resolved in flush and released there or
     * in setComplete.
     */
    protected CharArrayReference m_xsiType;
    /**
     * Unique ids of the four xsi attributes, taken from m_qNameTable.
     */
    private final BitVector m_xsiAttributes;
    private boolean m_xsiNilTrue;
    /**
     * Set by notify on a fatal error, so setComplete skips the final closing and post-validation.
     */
    private boolean m_fatalErrorOccured;
    /**
     * Node Id of last node.
     */
    protected int m_lastNodeId;
    /**
     * Number of new nodes added due to attribute defaulting.
     */
    protected int m_newNodeCount;
    /**
     * Compared by identity in validateAttribute, so it must come from the same table as the
     * attribute names.
     */
    private QName m_xmlId;
    private boolean m_ignoreOuterElement;
    /**
     * Kept so reset can re-arm m_ignoreOuterElement for the next document.
     */
    private boolean m_ignoreOuterElementOriginal;
    private static final int DEFAULT_INITIAL_SIZE = 4096;
    
    /* Methods */
    public ValidatingOutputSequence(ValidationDocument resolver, OutputSequence outputSequence)
    {
        this(new DefaultParserContext(), resolver, outputSequence, 0);
    }

    public ValidatingOutputSequence(ParserContext context, ValidationDocument resolver, OutputSequence outputSequence, int processingModel)
    {
        this(context, resolver, processingModel);
        assert (outputSequence != null) : "ValidatingOutputSequence(): outputSequence is null.";
        m_outputSequence = outputSequence;
    }

    public ValidatingOutputSequence(ParserContext context, ValidationDocument resolver, NodeOutputSequence nodeOutputSequence)
    {
        this(context, resolver, 0);
        assert (nodeOutputSequence != null) : "ValidatingOutputSequence(): nodeOutputSequence is null.";
        m_nodeOutputSequence = nodeOutputSequence;
    }

    public ValidatingOutputSequence(ValidationDocument resolver, NodeOutputSequence nodeOutputSequence)
    {
        this(new DefaultParserContext(), resolver, 0);
        assert (nodeOutputSequence != null) : "ValidatingOutputSequence(): nodeOutputSequence is null.";
        m_nodeOutputSequence = nodeOutputSequence;
    }

    //------------------------------------------------------------------------------------------

    private ValidatingOutputSequence(ParserContext context, ValidationDocument resolver, int processingModel)
    {
        assert (context != null);
        assert (resolver != null);
        m_validationContext = new ValidationContext(context, this, resolver);
        m_validationDocument = resolver;
        m_stack = new Stack<ValidationElement>();
        m_component = null;
        m_modelContext = null;
        m_processingModel = processingModel;
        m_originalProcessingModel = processingModel;
        m_accumulator = new UnsyncStringBuffer(DEFAULT_INITIAL_SIZE);
        m_attributeExistence = new BitVector();
        m_attributeMetaNode = new AttributeMetaNode();
        m_qNameTable = resolver.getQNameTable();
        // An immutable resolver table cannot take new names, so the parser context's table is used
        // instead. Remapping is needed only when the two tables differ.
        if (m_qNameTable.isImmutable()) m_qNameTable = context.getNameTable();
        m_isNameRemapEnabled = m_qNameTable != context.getNameTable();
        m_xmlId = m_qNameTable.get(XML.XML_URI.toString(), "id");
        m_elementAnnotation = createElementAnnotation();
        m_validationDocument.initContext(m_validationContext);
        m_attributes = new Attributes();
        m_xsiAttributes = new BitVector();
        // This must run after m_qNameTable is final, because storeAttribute tests names from that
        // table against these bits.
        registerXSIAttributes(m_xsiAttributes, m_qNameTable);
    }

    /**
     * Calls notify on either the OutputSequence or NodeOutputSequence.
     */
    @Override
    public void notify(Priority priority, TLException exception) throws TLException 
    {
        if (m_outputSequence != null) m_outputSequence.notify(priority, exception);
        else m_nodeOutputSequence.notify(priority, exception);
        if (priority.equals(ErrorPriority.FATAL)) m_fatalErrorOccured = true;
    }

    /**
     * Calls identify on the OutputSequence if there is one.
     */
    @Override
    public void identify(CharArrayReference publicId, PropertyAccessor systemIdProperty) throws TLException 
    {
        if (m_outputSequence != null) m_outputSequence.identify(publicId, systemIdProperty);
    }

    /**
     * Calls storeDocument on either the OutputSequence or NodeOutputSequence.
     */
    @Override
    public void storeDocument(CharArrayReference name, PropertyAccessor basePrefixProperty) throws TLException 
    {
        clearCounters();
        if (m_outputSequence != null) m_outputSequence.storeDocument(name, basePrefixProperty);
        else m_nodeOutputSequence.storeDocument(name);
    }

    /**
     * Calls storeTypedValue on either the OutputSequence or NodeOutputSequence.
     */
    @Override
    public void storeTypedValue(TypedValue storePoint) throws TLException 
    {
        if (m_outputSequence != null) m_outputSequence.storeTypedValue(storePoint);
        else m_nodeOutputSequence.storeTypedValue(storePoint);
    }

    /**
     * Calls postValidate on the ValidationContext if there are no fatal errors. Stores the completion signal
     * received from the implicitly chained parser and passes it on. Releases any resources associated with this validation context.
     */
    @Override
    public void setComplete() throws TLException 
    {
    	try {
    		// After any fatal error, the open elements are neither closed nor post-validated. The
    		// sink still receives setComplete in the finally block.
    		if (m_validationContext.getFatalErrorCount() == 0 && !m_fatalErrorOccured) {
    			closeElements(0); // flush any pending elements
    			m_validationContext.postValidate();
    		}
    	} catch (TLException exception) {
    		if (m_outputSequence != null) m_outputSequence.notify(ErrorPriority.ERROR, exception);
    		else m_nodeOutputSequence.notify(ErrorPriority.ERROR, exception);
    		// The error is reported to the sink and then rethrown. The finally block still
    		// completes the sink and releases the pending xsi:type.
    		throw exception;
    	} finally {
    		if (m_outputSequence != null) m_outputSequence.setComplete();
    		else m_nodeOutputSequence.setComplete();
    		m_elementAnnotation.reset();
    		m_attributes.clear();
    		m_elementAnnotation.reset();
    		if(m_xsiType != null) {
    			m_xsiType.release();
    			m_xsiType = null;
    		}
    		clearCounters();
    	}
    }

    /**
     * Returns the NameTable of the OutputSequence if there is one, otherwise the name table of the ValidationContext.
     */
    @Override
    public final QNameTable getNameTable() 
    {
        QNameTable table = null;
        if (m_outputSequence != null) table = m_outputSequence.getNameTable();
        if (table == null && m_validationContext != null) table = m_validationContext.getNameTable();
        return table;
    }

    /**
     * Accumulates text if the namespaceURI is not complete; otherwise maps the namespace and adds it, together with the
     * accumulated data, to the pending attributes.
     */
    @Override
    public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference namespaceURI, int depth,
                               AttributeMarkup markup, boolean complete) throws TLException 
    {
        assert (namespaceURI != null) : "DeferredValidationOutputSequence::storeNamespace(): namespaceURI is null.";
        // Incoming ids are shifted by the number of defaulted attribute nodes inserted so far.
        // After two defaults, incoming node 10 is forwarded as 12.
        m_lastNodeId = nodeId + m_newNodeCount;
        if (!complete) m_accumulator.append(namespaceURI);
        else {
        	final CharArrayReference copy = (prefix != null) ? prefix.copy(true) : null;
        	if (m_accumulator.length() > 0) {
        		m_accumulator.append(namespaceURI);
        		namespaceURI = m_accumulator.copy(true);
        		m_accumulator.clear();
        	}
            else {
                namespaceURI = namespaceURI.copy(true);
            }
            // The namespace is mapped at once, so xsi:type on the same element can resolve its
            // prefix during flush.
            m_validationContext.mapNamespace(copy, namespaceURI, depth);
            m_attributes.addNamespace(copy, namespaceURI, depth, '"');
            // The namespace just added is the last entry.
            int index = m_attributes.getLength() - 1;
            TypeAnnotation annotation = m_attributes.getTypeAnnotation(index);
            annotation.makeNamespaceAttribute();
        }
    }

    /**
     * Accumulates text if the value is not complete; otherwise adds the attribute, together with the accumulated data,
     * to the pending attributes and records xsi:nil and xsi:type.
     */
    @Override
    public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
                               TypeAnnotation annotation, AttributeMarkup markup, boolean complete) throws TLException
    {
        assert (value != null) : "DeferredValidationOutputSequence::storeAttribute(): value is null.";
        m_lastNodeId = nodeId + m_newNodeCount;
        if (!complete) m_accumulator.append(value);
        else {
            if (m_accumulator.length() > 0) {
                m_accumulator.append(value);
                value = m_accumulator.copy(true);
                m_accumulator.clear();
            }
            else {
                value = value.copy(false);
            }
            // The name is remapped before the xsi test, because the xsi bits hold ids from
            // m_qNameTable.
            if (m_isNameRemapEnabled) name = m_qNameTable.get(name.getNamespaceURI(), name.getLocalName());
            m_attributes.add(prefix == null ? null : prefix.copy(false), name, value, depth, null, '"');
            if (m_xsiAttributes.test(name.getUniqueId())) {
            	CharArrayReference localName = name.getLocalName();
            	// xsi:nil is parsed at once. xsi:type is kept raw until flush, because later
            	// namespace declarations on the same element may bind its prefix.
            	if (localName.equals("nil")) m_elementAnnotation.setXSINil(parseXSINil(value));
            	else if (localName.equals("type")) m_xsiType = value.copy(false);
                int index = m_attributes.getLength() - 1;
                // The marker makes validateAttribute skip this attribute.
                TypeAnnotation typeAnnotation = m_attributes.getTypeAnnotation(index);
                typeAnnotation.makeXSIAttribute();
            }
        }
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and calls the OutputSequence storeBinary.
     */
    @Override
    public void storeBinary(int nodeId, CharArrayReference publicId, byte[] content, int offset, int length, int depth, boolean complete)
    						throws TLException 
    {
        // Pending elements are closed before the id is computed. Closing can insert defaulted
        // attributes and raise m_newNodeCount, and the pending start tag must reach the sink
        // before its content.
        closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeBinary(m_lastNodeId, publicId, content, offset, length, depth, complete);
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and calls the OutputSequence storeCData.
     */
    @Override
    public void storeCData(int nodeId, CharArrayReference content, int depth, boolean complete) throws TLException 
    {
    	closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeCData(m_lastNodeId, content, depth, complete);
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and calls the OutputSequence storeComment.
     */
    @Override
    public void storeComment(int nodeId, CharArrayReference content, int depth, boolean complete) throws TLException 
    {
    	closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeComment(m_lastNodeId, content, depth, complete);
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and creates a pending element pending in order to process
     * additional attributes on the element before eventually storing it on the Output Sequence.
     */
    @Override
    public void storeElement(int nodeId, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean nil)
        						throws TLException 
    {
    	closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        // The element is only recorded here. It is validated and forwarded when the next event
        // closes it.
        m_element = createValidationElement(m_lastNodeId, prefix, name, depth, nil);
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and calls the OutputSequence storePI.
     */
    @Override
    public void storePI(int nodeId, CharArrayReference target, CharArrayReference content, int depth, CharArrayReference notation, 
    						boolean complete) throws TLException 
    {
        closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storePI(m_lastNodeId, target, content, depth, notation, complete);
    }

    /**
     * Validates the text against the current element and then stores it with the OutputSequence.
     */
    @Override
    public void storeText(int nodeId, CharArrayReference text, int depth, boolean complete) throws TLException 
    {
        validateText(text, depth, complete);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeText(m_lastNodeId, text, depth, complete);
    }

    /**
     * Closes any pending elements if the depth is less than the current depth and calls the OutputSequence storeWhiteSpace
     * without any validation.
     */
    @Override
    public void storeWhiteSpace(int nodeId, CharArrayReference whiteSpace, int depth, boolean complete) throws TLException 
    {
        closeElements(depth);
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeWhiteSpace(m_lastNodeId, whiteSpace, depth, complete);
    }

    /**
     * Calls the OutputSequence storeXMLDeclaration.
     */
    @Override
    public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone,
    								CharArrayReference characterSet) throws TLException 
    {
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeXMLDeclaration(m_lastNodeId, version, encoding, standalone, characterSet);
        checkStandalone(standalone);
    }

    /**
     * Calls the OutputSequence storeDocTypeDeclaration.
     */
    @Override
    public void storeDocTypeDeclaration(int nodeId, CharArrayReference doctype, CharArrayReference publicId, CharArrayReference systemId,
    									DocTypeMarkup docTypeMarkup, boolean complete) throws TLException 
    {
        m_lastNodeId = nodeId + m_newNodeCount;
        m_outputSequence.storeDocTypeDeclaration(m_lastNodeId, doctype, publicId, systemId, docTypeMarkup, complete);
    }
    
    /**
     * Processes the attribute meta information and passes it on to the other store methods in this class.
     */
    public void storeNamespace(AttributeMetaNode metaAttribute) throws TLException 
    {
        assert (metaAttribute != null) : "ValidatingOutputSequence::storeNamespace(): attributeMetaNode is null.";
        final QName name = metaAttribute.getQName();
        // MetaNodes carry no id, so ids continue from the last one issued.
        storeNamespace(++m_lastNodeId, name.getNamespaceURI() == null ? null : name.getLocalName(), metaAttribute.getValue(),
                       metaAttribute.getDepth(), null, metaAttribute.isComplete());
    }

    /**
     * Processes the attribute meta information and passes it on to the other store methods in this class.
     */
    public void storeAttribute(AttributeMetaNode metaAttribute) throws TLException
    {
        assert (metaAttribute != null) : "ValidatingOutputSequence::storeAttribute(): attributeMetaNode is null.";
        storeAttribute(++m_lastNodeId,
                       metaAttribute.getPrefix(),
                       metaAttribute.getQName(),
                       metaAttribute.getValue(),
                       metaAttribute.getDepth(),
                       metaAttribute.getTypeAnnotation(),
                       metaAttribute.getAttributeMarkup(),
                       metaAttribute.isComplete());
    }
    
    /**
     * Passes the Binary meta information on to the NodeOutputSequence.
     */
    public void storeBinary(BinaryMetaNode binaryMetaNode) throws TLException 
    {
        closeElements(binaryMetaNode.getDepth());
        try 
        {
            m_nodeOutputSequence.storeBinary(binaryMetaNode);
        } 
        catch (TLException e) 
        {
            throw new StoreException("", e);
        }
    }

    /**
     * Closes pending elements and passes the CData meta information on to the NodeOutputSequence.
     */
    public void storeCData(CDataMetaNode cDataMetaNode) throws TLException 
    {
        int depth = cDataMetaNode.getDepth();
        if(depth > 0) closeElements(depth);
        m_nodeOutputSequence.storeCData(cDataMetaNode);
    }
    
    /**
     * Closes pending elements and passes the Comment meta information on to the NodeOutputSequence.
     */
    public void storeComment(CommentMetaNode commentMetaNode) throws TLException 
    {
        closeElements(commentMetaNode.getDepth());
        m_nodeOutputSequence.storeComment(commentMetaNode);
    }

    /**
     * Processes the element meta information and passes it on to the other store methods in this class.
     */
    public void storeElement(ElementMetaNode metaElement) throws TLException
    {
        assert (metaElement != null) : "ValidatingOutputSequence::storeElement(): elementMetaNode is null.";
        storeElement(++m_lastNodeId,
                     metaElement.getPrefix(),
                     metaElement.getQName(),
                     metaElement.getDepth(),
                     (ElementAnnotation) metaElement.getTypeAnnotation(),
                     metaElement.isNill());
    }

    /**
     * Closes pending elements and passes the PI meta information on to the NodeOutputSequence.
     */
    public void storePI(ProcessingInstructionMetaNode metaProcessingInstruction) throws TLException
    {
        closeElements(metaProcessingInstruction.getDepth());
        m_nodeOutputSequence.storePI(metaProcessingInstruction);
    }

    /**
     * Validates the text meta information and passes it on to the NodeOutputSequence.
     */
    public void storeText(TextMetaNode metaText) throws TLException
    {
        assert (metaText != null) : "ValidatingOutputSequence::storeText(): textMetaNode is null.";
        validateText(metaText.getValue(), metaText.getDepth(), metaText.isComplete());
        m_nodeOutputSequence.storeText(metaText);
    }

    /**
     * Closes pending elements and passes the WhiteSpace meta information on to the NodeOutputSequence.
     */
    public void storeWhiteSpace(WhiteSpaceMetaNode metaWhiteSpace) throws TLException
    {
        closeElements(metaWhiteSpace.getDepth());
        m_nodeOutputSequence.storeWhiteSpace(metaWhiteSpace);
    }

    /**
     * Passes the XML declaration meta information on to the NodeOutputSequence.
     */
    public void storeXMLDeclaration(XMLDeclarationMetaNode metaXMLDeclaration) throws TLException
    {
        m_nodeOutputSequence.storeXMLDeclaration(metaXMLDeclaration);
        checkStandalone(metaXMLDeclaration.getStandAloneData());
    }

    /**
     * Passes the DOCTYPE declaration meta information on to the NodeOutputSequence.
     */
    public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode metaDocTypeDeclaration) throws TLException
    {
        m_nodeOutputSequence.storeDocTypeDeclaration(metaDocTypeDeclaration);
    }
    
    /**
     * Implements EntityListener by adding the entity to the validation context.
     */
    public final void entityDeclared(Entity entity) 
    {
        m_validationContext.addEntity(entity);
    }
    
    /**
     * Implements NotationListener by creating a new Notation object and adding it to the validation context.
     */
    public final void notationDeclaration(QName name, boolean isPublicId, CharArrayReference publicOrSystem, CharArrayReference secondId) 
    {
        m_validationContext.addNotation(new Notation(name, publicOrSystem, secondId));
    }
    
    /**
     * Marks the validation context as standalone.
     */
    public final void markAsStandalone() 
    {
    	m_validationContext.markStandalone(true);
    }
    
    /**
     * Returns the context for validation related data collected by the parser.
     *
     * @return the context object for this validating OutputSequence.
     */
    public final ValidationContext getValidationContext() 
    {
        return m_validationContext;
    }
    
    /**
     * This clears the counters m_lastNodeId and m_newNodeCount whenever a document
     * is stored, reset or setCompleted data is called.
     */
    public void clearCounters()
    {
        m_lastNodeId = m_newNodeCount = 0;
    }

    /**
     * Empties the stack of ValidationElements and restores the fragment reference, if any, to its initial state.
     */
    public void reset() 
    {
        reset(false);
    }

    /**
     * Empties the stack of ValidationElements and removes any reference to a fragment if the refinementReset
     * parameter is set to true.
     * @param refinementReset controls whether the fragment reference should be removed.
     */
    public void reset(final boolean refinementReset)
    {
        m_accumulator.clear();
        m_attributeExistence.clear();
        m_stack.clear();
        m_validationContext.flush();
        // With a refinement kept, the next document is validated in the same scope, and its
        // outer-element handling is re-armed.
        if (m_refinement != null && !refinementReset) {
            m_refinement.reset();
            m_component = m_refinement.getComponent();
            m_contentModel = m_refinement.getContentModel();
            m_modelContext = m_refinement.getModelContext();
            m_attributeModel = m_component.getAttributeModel();
            m_ignoreOuterElement = m_ignoreOuterElementOriginal;
        } else {
            m_refinement = null;
            m_attributeModel = null;
            m_component = null;
            m_contentModel = null;
            m_modelContext = null;
        }
        m_processingModel = m_originalProcessingModel;
        m_fatalErrorOccured = false;
        clearCounters();
    }

    /**
     * Sets the OutputSequence to which the Events are forwarded to after they have been validated. Resets any pending elements.
     * @param outputSequence OutputSequence where the Events are forwarded to .
     */
    public final void setOutputSequence(OutputSequence outputSequence) 
    {
        assert (outputSequence != null) : "ValidatingOutputSequence::setOutputSequence(): outputSequence is null.";
        m_outputSequence = outputSequence;
        // Any pending state from the previous sink is dropped.
        m_element = null;
        m_attributes.clear();
        m_elementAnnotation.reset();
        if (m_xsiType != null) {
            m_xsiType.release();
            m_xsiType = null;
        }
        reset();
    }

    /**
     * If set to true, QNames on ElementMetaNode and AttributeMetaNode will be remapped to different name tables.
     * @param isRemappingNames true if name remapping should be done.
     */
    public final void remapNames(boolean isRemappingNames) 
    {
        m_isNameRemapEnabled = isRemappingNames;
    }

    /**
     * Scopes the validation to an element or type. This is for use with applications that wish to process in this mode.
     * @param nameId the QName of the element or type.
     * @param isType set to true, if a type is being refined; also used as the value for ignoring the outer element.
     * @throws TLException on XML well-formedness, Namespace or Validation errors.
     * @return true if the refine was successful.
     */
    public final boolean refine(int nameId, boolean isType) throws TLException 
    {
    	return refine(nameId, isType, isType);
    }

    /**
     * Scopes the validation to an element or type. This is for use with applications that wish to process in this mode.
     * @param nameId the QName of the element or type.
     * @param isType set to true, if a type is being refined.
     * @param ignoreOuterElement convenience boolean that tells the processor that the root is not processed as an element in the input, but
     * 	instead it will be parsed as a type.
     * @return true on if refine is successful.
     * @throws TLException on XML well-formedness, Namespace or Validation errors.
     */
    public boolean refine(int nameId, boolean isType, boolean ignoreOuterElement) throws TLException 
    {
    	return refine(m_validationContext.getNameTable().get(nameId), isType, ignoreOuterElement);
    }
    
    /**
     * Scopes the validation to an element or type. This is for use with applications that make use of fragments.
     * @param name the QName of the element or type.
     * @param isType set to true, if a type is being refined.
     * @throws TLException on XML well-formedness, Namespace or Validation errors.
     * @return true on success.
     */
    public final boolean refine(QName name, boolean isType) throws TLException 
    {
    	return refine(name, isType, false);
    }

    /**
     * Scopes the validation to an element or type. This is for use with applications that make use of fragments.
     * @param name the QName of the element or type.
     * @param isType set to true, if a type is being refined.
     * @param ignoreOuterElement convenience boolean that tells the processor that the root is not processed as an element in the input, but
     * 	instead it will be parsed as a type.
     * @return true on success.
     * @throws TLException only if there is an error from the output sequence.
     */
    public boolean refine(QName name, boolean isType, boolean ignoreOuterElement) throws TLException 
    {
        // Only a type can stand in for the outer element.
        assert (isType || !ignoreOuterElement) : "If an element, the outer element cannot be ignored.";
        assert (name != null);
        // A later refine narrows the scope to an element declared inside the current component.
        // Only elements may be nested this way.
        if (m_component == null) {
        	m_component = isType ? m_validationDocument.getType(name) : m_validationDocument.getElement(name, null);
        } else {
        	assert (!isType) : "ValidatingOutputSequence::refine(): m_component already in scope.";
        	m_component = m_validationDocument.getElement(name, m_component);
        }
        // Previously open elements do not belong to the new scope.
        m_stack.clear();
        if (m_component != null) {
            if (m_component.isFullyPermissive(m_validationContext.isDTDBased())) {
                // A fully permissive component accepts any content and any attributes.
                m_contentModel = AnyContentModel.getInstance(2);
                m_attributeModel = new AttributeModel(m_component, new WildcardModel(false, 2, null));
            }
            else {
                m_contentModel = m_component.getContentModel();
                m_attributeModel = m_component.getAttributeModel();
            }
            m_modelContext = (m_contentModel != null) ? m_contentModel.newContext() : null;
            // This is the snapshot that closeElements and reset restore when the stack is empty.
            m_refinement = new ValidationElement(m_originalProcessingModel, m_component, m_contentModel, m_modelContext, null);
            m_ignoreOuterElement = ignoreOuterElement;
            m_ignoreOuterElementOriginal = ignoreOuterElement;
            return true;
        }
        return false;
    }
    
    public boolean refine(SchemaComponent schemaComponent, boolean ignoreOuterElement) throws TLException
    {
    	m_component = schemaComponent;
    	m_stack.clear();
    	if(m_component != null) {
    		if(m_component.isFullyPermissive(m_validationContext.isDTDBased())) {
    			m_contentModel = AnyContentModel.getInstance(2);
    			m_attributeModel = new AttributeModel(m_component, new WildcardModel(false, 2, null));
    		}
    		else {
    			m_contentModel = m_component.getContentModel();
    			m_attributeModel = m_component.getAttributeModel();
    		}
    		m_modelContext = (m_contentModel != null) ? m_contentModel.newContext() : null;
    		m_refinement = new ValidationElement(m_originalProcessingModel, m_component, m_contentModel, m_modelContext, null);
    		m_ignoreOuterElement = ignoreOuterElement;
    		m_ignoreOuterElementOriginal = ignoreOuterElement;
    		return true;
    	}
    	return false;
    }

    /**
     * Validates an element and assigns a SchemaComponent that will be used to validate its subelements later. Pushes it on the stack if it is successfully.
     * This is called just before forwarding the element information to te OutputSequence.
     * @throws TLException for validation errors.
     */
    public void validateElement() throws TLException
    {
        assert (m_element != null) : "ValidatingOutputSequence::validateElement(): m_element is null.";
        // Runs at most once per pending element.
        if (!m_element.m_isValidated) {
        	m_element.m_isValidated = true;
        	QName name = m_element.m_name;
        	Element element = null;
        	if (m_isNameRemapEnabled) name = m_qNameTable.get(name.getNamespaceURI(), name.getLocalName());
        	// Attribute bits are per element and must not carry over from the previous one.
        	m_attributeExistence.clear();
            switch(m_processingModel) {
		        case 0:
		        case 2: {
		        	SchemaComponent base;
		        	SchemaComponent component;
		        	if (m_component != null) {
		        		if (m_contentModel != null) {
		        			// The parent's content model accepts this child name and advances
		        			// m_modelContext. The context's current scope is then the child's
		        			// declaration.
		        			m_contentModel.accept(m_validationContext, m_component, m_modelContext, name);
		        			if (m_modelContext != null) {
		        				m_component = m_modelContext.getCurrentScope();
		        				m_processingModel = m_modelContext.getProcessingModel();
		        			} else {
		        				m_component = null;
		        				// Without a model context the child is handled laxly.
		        				m_processingModel = 2;
		        			}
		        			// If the parent's model gives no declaration, the global declaration
		        			// is tried next.
		        			if (m_component == null) m_component = m_validationDocument.getElement(name, null);
		        			m_attributeModel = (m_component != null) ? m_component.getAttributeModel() : null;
		        			component = m_component;
		        			element = (Element)m_component;
		        			if (m_component == null) {
		        				// Under model 0 an unknown element is reported once. The model
		        				// then drops to 2, so its subtree is not reported again.
		        				if (m_processingModel == 0) {
		        					m_processingModel = 2;
		        					error(ValidationConstraint.unknownElement(name.toString()));
		        				}
		        			}
		        		} 
		        		else {
		        			m_component = m_validationDocument.getElement(name, null);
		        			element = (Element)m_component;
		        			component = m_component;
		        			if (m_component == null) {
		        				if (m_processingModel == 0) error(ValidationConstraint.unknownElement(name.toString()));
		        				//
		        				// No declaration found: create an ad hoc permissive element
		        				// to stand in for the unknown element declaration.
		        				//
		        				element = new Element(name, BasicTypes.XS_ANY_TYPE);
		        				element.setContentModel(AnyContentModel.getInstance(2));
		        				element.setAttributeModel(new AttributeModel(element, new WildcardModel(false, 2, null)));
		        				element.makePermissive();
		        				m_component = element;
		        				m_processingModel = 2;
		        				m_elementAnnotation.setSchemaType(BasicTypes.XS_ANY_TYPE);
		        				m_attributeModel = null;
		        			}
		        		}
		        	} 
		        	else {
		        		m_component = m_validationDocument.getElement(name, null);
		        		element = (Element)m_component;
		        		component = m_component;
		        		if (m_component == null) {
		        			if (m_processingModel == 0) error(ValidationConstraint.unknownElement(name.toString()));
		        			element = new Element(name, BasicTypes.XS_ANY_TYPE);
		        			element.setContentModel(AnyContentModel.getInstance(2));
		        			element.setAttributeModel(new AttributeModel(element, new WildcardModel(false, 2, null)));
		        			element.makePermissive();
		        			element.setIsNillable(true);
		        			m_component = element;
		        			m_processingModel = 2;
		        			m_attributeModel = null;
		        			m_elementAnnotation.setSchemaType(BasicTypes.XS_ANY_TYPE);
		        		}
		        	}
		        	// xsi:type replaces the component with the named type. element keeps the
		        	// declaration for the nillable, block and derivation checks.
		        	QName xsiType = m_elementAnnotation.getXSIType();
		        	if (xsiType != null) {
		        		element = (Element)m_component;
		        		m_component = m_validationDocument.getType(xsiType);
		        		if (m_component == null) {
		        			error(ValidationConstraint.unknownType(name.toString(), xsiType.toString()));
		        			// If the type is unknown, the declaration's own base, if any, is used
		        			// for the annotation.
		        			base = (element != null) ? element.getBase() : null;
		        		}
		        		else {
		        			component = m_component;
		        			base = m_component;
		        			// Block and derivation checks apply only when xsi:type names a type
		        			// other than the declared one.
		        			if (element != null && m_component != element.getBase()) {
		        				if (isSubstitutionBlocked(element, m_component)) {
		        					error(ValidationConstraint.extensionBlocked(element.toString(), m_component.toString()));
		        				}
		        				if (!m_component.isDerivedFrom(element.getBase())) {
		        					error(ValidationConstraint.illegalDerivation(element.toString(), m_component.toString()));
		        				}
		        			}
		        		}
		        	}
		        	else base = (m_component != null) ? m_component.getBase() : null;
		        	if (base != null) m_elementAnnotation.setSchemaType(base);
		        	else m_elementAnnotation.setSchemaType(BasicTypes.XS_ANY_TYPE);
		        	if (m_component != null && m_component.isAbstract()) error(ValidationConstraint.abstractComponent(m_component.toString()));
		        	Boolean xsiNil = m_elementAnnotation.getXSINil();
		        	if (xsiNil != null) {
		        		m_xsiNilTrue = xsiNil.booleanValue();
		        		if (!m_xsiNilTrue) {
			        		m_contentModel = (m_component != null) ? m_component.getContentModel() : null;
			        		m_modelContext = (m_contentModel != null) ? m_contentModel.newContext() : null;
			        		m_attributeModel = (component != null) ? component.getAttributeModel() : null;
		        		}
		        		if (element != null && !element.isNillable()) {
		        			error(ValidationConstraint.notNillable(xsiNil.toString(), name.toString()));
		        		}
		        		// This break leaves only the switch statement. Key matching, constraint
		        		// entry and the push below still run. With xsi:nil true, the content model
		        		// set-up below is skipped.
		        		break;
		        	} else m_xsiNilTrue = false;
		        	if (m_component != null) {
		        		if (m_component.isFullyPermissive(m_validationContext.isDTDBased())) {
		        			m_contentModel = AnyContentModel.getInstance(2);
		        			m_attributeModel = new AttributeModel(m_component, new WildcardModel(false, 2, null));
		        		}
		        		else {
		        			m_contentModel = m_component.getContentModel();
		        			m_attributeModel = (component != null) ? component.getAttributeModel() : null;
		        		}
		        	} else {
		        		m_contentModel = null;
		        		m_attributeModel = (component != null) ? component.getAttributeModel() : null;
		        	}
		        	m_modelContext = (m_contentModel != null) ? m_contentModel.newContext() : null;
		        	// An element flagged nil at storeElement gets no content. Its model is
		        	// completed and its value checked now, with null text.
		        	if (m_element.m_isNil && m_component != null) {
		        		if (m_contentModel != null) m_contentModel.complete(m_validationContext, m_component, m_modelContext);
		        		m_component.validateSemantics(m_validationContext, null, m_elementAnnotation);
		        	}
		        }
		        break;
		        
		        // No element validation is performed in this processing model
		        case 1: break;
		        // Only processing models 0, 1 and 2 are handled.
		        default: throw new RuntimeException("Unknown processing model.");
            }
            if (m_keyPatternMatcher != null && m_keyPatternMatcher.isActive()) 
            {
                m_keyPatternMatcher.element(name, m_elementAnnotation, m_element.m_depth);
                // A nilled element reports an empty value, so the key fields see it as present but
                // empty.
                if (m_xsiNilTrue) 
                {
                    TypedValue typedValue = m_elementAnnotation.getTypedValue();
                    if (typedValue == null) typedValue = TypedValueFactory.typedValueFor(m_elementAnnotation.getBasicType());
                    typedValue.attach(CharArrayReference.NULL_REFERENCE);
                    m_keyPatternMatcher.elementValue(typedValue);
                }
            }
            BitVector constraints = null;
            if (element != null) 
            {
                Iterator constraintIterator = element.getConstraints();
                if (constraintIterator.hasNext()) 
                {
                    // The matcher is created only when the first element with identity constraints
                    // is met.
                    if (m_keyPatternMatcher == null) m_keyPatternMatcher = new KeyPatternMatcher(m_validationContext);
                    constraints = new BitVector();
                    while (constraintIterator.hasNext()) 
                    {
                        IdentityConstraint  constraint = (IdentityConstraint)constraintIterator.next();
                        // The constraint bits are stored with the element, so closeElements can
                        // exit exactly these constraints when the element is popped.
                        m_keyPatternMatcher.enterConstraint(constraint, constraints);
                    }
                }
            }
            // The state is saved in the element, so closeElements can restore it for the parent.
            m_element.update(m_processingModel, m_component, m_contentModel, m_modelContext, constraints);
            m_stack.push(m_element);
            m_element = null;
        }
    }

    /**
     * Validates attributes against the simple type found in the attribute type annotation.
     * @param element the current ValidationElement.
     * @exception TLException on bad attribute values.
     */
    private void validateAttributes(ValidationElement element) throws TLException
    {
        final int length = m_attributes.getLength();
        for (int index = 0; index < length; index++) 
        {
            CharArrayReference prefix = m_attributes.getPrefix(index);
            CharArrayReference value = m_attributes.getValue(index);
            if (!m_attributes.isNamespace(index)) 
            {
                final CharArrayReference oldValue = validateAttribute(element, prefix, m_attributes.getQName(index), value, 
                														m_attributes.getTypeAnnotation(index), null, true);
                // validateAttribute may return a normalized xml:id value. The stored attribute is
                // replaced so the normalized value is written.
                if (value != oldValue) m_attributes.setValue(index,oldValue);
            }
        }
    }

    public CharArrayReference validateAttribute(ValidationElement element, CharArrayReference prefix, QName name, CharArrayReference value,
    								TypeAnnotation annotation, AttributeMarkup markup, boolean complete) throws TLException 
    {
        QName tempName;
        if (m_isNameRemapEnabled) tempName = m_qNameTable.get(name.getNamespaceURI(), name.getLocalName());
        else tempName = name;
        // xsi attributes are marked in storeAttribute and are never validated against the
        // attribute model.
        if (!annotation.isXSIAttribute()) 
        {
            if (complete) 
            {
            	if (m_attributeModel != null) 
            	{
            		// A value built from chunks is validated from the accumulator, not from the
            		// last chunk.
            		if (m_accumulator.length() > 0) 
            		{
	            		m_attributeModel.validate(m_validationContext, m_validationDocument, tempName, m_accumulator, m_attributeExistence, annotation);
	            		m_accumulator.clear();
            		} 
            		else m_attributeModel.validate(m_validationContext, m_validationDocument, tempName, value, m_attributeExistence, annotation);
            	} 
            	else 
            	{
            		// Without an attribute model, model 0 reports the attribute as unknown.
            		// Otherwise the attribute is typed as xs:anySimpleType, using a typed value
            		// from the context.
            		if (m_processingModel == 0) error(ValidationConstraint.unknownAttribute(tempName.toString(), element.toString()));
            		else 
            		{
            			TypedValue tempValue = m_validationContext.getTypedValue(2);
            			annotation.setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
            			tempValue.attach(value);
            			annotation.setTypedValue(tempValue);
            		}
            	}
            	// xml:id is whitespace-normalized and checked as xs:ID unless its basic type is
            	// already 29. The normalized value is returned so the caller stores it.
            	if (name == m_xmlId && annotation.getBasicType() != 29) 
            	{
            		TypedValue typedValue = annotation.getTypedValue();
            		final CharArrayReference normalizedValue = Strings.normalize(typedValue);
            		if (normalizedValue != typedValue) 
            		{
            			typedValue.attach(normalizedValue);
            			value = normalizedValue;
            		}
            		BasicTypes.XS_ID.validateSemantics(m_validationContext, typedValue, annotation);
            	}
            } 
            else m_accumulator.append(value);
            // Attributes left untyped (xsi attributes, skipped wildcards) give no key value.
            if (m_keyPatternMatcher != null && m_keyPatternMatcher.isActive() && annotation.getTypedValue() != null) m_keyPatternMatcher.attribute(tempName, annotation.getTypedValue());
        }
        return value;
    }

    /**
     * Validates a text node against the current component.
     * @param text CharArrayReference containing text data.
     * @param depth int representing the current depth.
     * @param complete boolean signaling whether this is the end of an multi-part text.
     * @throws TLException for validation errors.
     */
    public void validateText(CharArrayReference text, int depth, boolean complete) throws TLException 
    {
        // Pending elements are closed first, so m_component is the element that contains this
        // text.
        closeElements(depth);
        if (m_xsiNilTrue) 
        {
            // A nilled element may contain only whitespace.
            if (isNotWhiteSpace(text)) error(ValidationConstraint.nonEmptyNilledElement(m_component.toString()));
        }
        else if (m_component != null && m_processingModel != 1)
        {
            // Without ALLOWS_TEXT, the component accepts only whitespace text. With it, the
            // complete text is checked as the component's value.
            if (!m_component.testOption(SchemaComponent.ALLOWS_TEXT)) 
            {
                if (isNotWhiteSpace(text)) error(ValidationConstraint.textNotValid(m_component.toString(), text.toString()));
            }
            else if (complete) 
            {
                // Chunks are joined, and the value is checked once when the final chunk arrives.
                if (m_accumulator.length() > 0) 
                {
                    m_accumulator.append(text);
                	// Reset first, so the typed value held in the annotation belongs to this text.
                	m_elementAnnotation.reset();
                    m_component.validateSemantics(m_validationContext, m_accumulator, m_elementAnnotation);
                    text(m_stack.isEmpty() ? null : m_stack.peek(), m_accumulator);
                    m_accumulator.clear();
                } 
                else 
                {
                	m_elementAnnotation.reset();
                	m_component.validateSemantics(m_validationContext, text, m_elementAnnotation);
                	text(m_stack.isEmpty() ? null : m_stack.peek(), text);
                }
                if (m_keyPatternMatcher != null && m_keyPatternMatcher.isActive()) 
                {
                    m_keyPatternMatcher.elementValue(m_elementAnnotation.getTypedValue());
                }
            } 
            else 
            {
            	m_accumulator.append(text);
            }
        }
        else assert (m_processingModel == 2 || m_processingModel == 1)
        		: "ValidatingOutputSequence::storeText(): null m_component and model is strict.";
    }

    /**
     * Checks whether substituting the derived type for the element is blocked by a restriction or extension block
     * along the derivation chain or on the element itself.
     * @param base head Element for the substitution group.
     * @param derived derived type that has been bound to the element.
     * @return true if substitution is blocked.
     */
    private static boolean isSubstitutionBlocked(SchemaComponent base, SchemaComponent derived)
    {
        assert (base != null) : "ValidatingOutputSequence::isSubstitutionBlocked(): base is null.";
        assert (derived != null) : "ValidatingOutputSequence::isSubstitutionBlocked(): derived is null.";
        // The walk stops at the base of the declared type. For an element of type B with B derived
        // from A, it visits the types from derived up to B.
        SchemaComponent limit = base.getBase();
        if (limit != null) limit = limit.getBase();
        SchemaComponent ancestor;
        boolean isRestriction = false;
        boolean isExtension = false;
        boolean isBlocked = false;
        for (ancestor = derived; ancestor != null && ancestor != limit; ancestor = ancestor.getBase()) {
            // A type blocks only methods already used below it. If D extends C and C blocks
            // extension, substituting D is blocked when the walk reaches C.
            if ((isRestriction && ancestor.isRestrictionBlocked()) || (isExtension && ancestor.isExtensionBlocked())) {
                isBlocked = true;
                break;
            }
            isRestriction = isRestriction || ancestor.isDerivedByRestriction();
            isExtension = isExtension || ancestor.isDerivedByExtension();
        }
        // The element's own block applies to any method used anywhere along the chain.
        if (!isBlocked && ((isRestriction && base.isRestrictionBlocked()) || (isExtension && base.isExtensionBlocked()))) isBlocked = true;
        return isBlocked;
    }

    protected final ElementAnnotation getElementAnnotation() 
    {
        return m_elementAnnotation;
    }

    protected final int getDepth() 
    {
        // The depth is that of the pending element, else the top of the stack, else the
        // refinement. It is -1 when none of these exists.
        if (m_element == null) return m_stack.isEmpty() ? (m_refinement != null ? m_refinement.getDepth() : -1)
        								: m_stack.peek().m_depth;
        return m_element.m_depth;
    }

    //####################################################################################################
    //For xsi:nil attribute use
    //####################################################################################################
    
    protected Boolean parseXSINil(CharArrayReference value) throws TLException 
    {
    	Boolean xsiNil = XSDBoolean.parse(value, false);
    	// A non-boolean xsi:nil value is reported, and null is returned. The annotation then holds
    	// no xsi:nil value.
    	if (xsiNil == null) error(ValidationConstraint.simpleTypeValidation(m_element.m_name.toString(), value.toString(),
    											DataTypes.NAMES[12].toString()));
    	return xsiNil;
    }
    
    //------------------------------------------------------------------------------------------------------------------

    protected int flush() throws TLException 
    {
        // xsi:type is resolved here, not in storeAttribute, because only now have all namespace
        // declarations of this element arrived. getDepth still reports the pending element's depth
        // at this point.
        resolveAnnotationAttributes();
        assert (m_element != null) : "ValidatingOutputSequence::flush(): no elements to flush.";
        ValidationElement element = m_element;
        // The refined root is taken as an instance of the refined type, not looked up as an
        // element. The flag is cleared so this happens only for the outermost element.
        if (m_ignoreOuterElement) {
            m_ignoreOuterElement = false;
            QName qName = m_elementAnnotation.getXSIType();
            if (qName != null) {
                SchemaComponent component = m_validationDocument.getType(qName);
                if (component == null) error(ValidationConstraint.unknownType(element.getName().toString(),
                											qName.toString()));
                else {
                    m_component = component;
                    m_contentModel = m_component.getContentModel();
                    m_attributeModel = m_component.getAttributeModel();
                    m_modelContext = (m_contentModel != null) ? m_contentModel.newContext() : null;
                }
            }
            Boolean xsiNil = m_elementAnnotation.getXSINil();
            if(xsiNil != null) {
            	m_xsiNilTrue = xsiNil.booleanValue();
            	if (m_xsiNilTrue && !m_component.isNillable()) error(ValidationConstraint.notNillable(xsiNil.toString(),
																element.getName().toString()));
            }
            m_elementAnnotation.setSchemaType(m_component);
            m_element.update(m_processingModel, m_component, m_contentModel, m_modelContext, null);
            m_stack.push(m_element);
            m_element = null;
        }
        else {
            validateElement();
        }
        // The order here matters. The element is validated before it is stored, so the annotation
        // is filled. Attributes are validated before they are stored, so normalized xml:id values
        // are the ones written. Attribute ids follow the element's id.
        if (m_outputSequence != null) element.store(m_outputSequence, m_elementAnnotation);
        else element.store(m_nodeOutputSequence, m_elementAnnotation);
        validateAttributes(element);
        // store returns the last id it used, which keeps m_lastNodeId current for the default
        // attributes added by closeElements.
        if (m_outputSequence != null) m_lastNodeId = m_attributes.store(m_outputSequence, m_lastNodeId - m_attributes.getLength() + 1);
        else m_lastNodeId = m_attributes.store(m_nodeOutputSequence, m_lastNodeId - m_attributes.getLength() + 1);
        startElement(element, m_attributes);
        element.release();
        m_attributes.clear();
        m_elementAnnotation.reset();
        return element.m_depth;
    }

    private static boolean isNotWhiteSpace(CharSequence value) 
    {
    	assert (value != null) : "ValidatingOutputSequence::isNotWhiteSpace(): value is null.";
        final int length = value.length();
        for (int index = 0; index < length; index++)
            if (!CharacterClasses.isWhitespace(value.charAt(index))) return true;
        return false;
    }

    private void checkStandalone(final CharArrayReference value) 
    {
    	if (value != null) {
    		if(m_validationContext.isDTDBased())
    			m_validationContext.markStandalone(value.equals("yes"));
    	}
    }
    
    protected void registerXSIAttributes(final BitVector bitMask, final QNameTable nameTable)
    {
    	// Ids come from the given table and must match the table used for attribute names.
    	bitMask.set(nameTable.get(XSI.URI.toString(), "nil").getUniqueId());
    	bitMask.set(nameTable.get(XSI.URI.toString(), "type").getUniqueId());
    	bitMask.set(nameTable.get(XSI.URI.toString(), "schemaLocation").getUniqueId());
    	bitMask.set(nameTable.get(XSI.URI.toString(), "noNamespaceSchemaLocation").getUniqueId());
    }
    
    protected QName resolveXSIType(final CharArrayReference lexicalQName, final int depth) throws TLException
    {
    	assert (lexicalQName != null) : "DeferredValidationOutputSequence::resolveXSIType(): lexical is null.";
    	QName qName = null;
    	CharArrayReference prefix = null;
    	CharArrayReference localPart = null;
    	CharArrayReference namespace = null;
    	try {
    		final int colon =  lexicalQName.indexOf(':');
    		// Only a colon after the first character splits a prefix. A leading colon leaves the
    		// whole string as the local part.
    		if (colon > 0) {
    			prefix = lexicalQName.getSubSequence(0, colon);
    			localPart = lexicalQName.getSubSequence(colon + 1, lexicalQName.length());
    		}
    		else  {
    			prefix = null;
    			localPart = lexicalQName.copy(false);
    		}
    		namespace = m_validationContext.getInScopePrefixes().get(m_validationContext, prefix, depth);
    		// An unbound prefix only raises a warning. The QName is then built with a null
    		// namespace.
    		if (prefix != null && namespace == null) m_validationContext.warning(WellFormedException.illegalXSITypePrefix(prefix.toString()));
    		qName = m_qNameTable.get(namespace, localPart);
    	} finally {
    		// The substrings are released even if the lookup throws.
    		if (prefix != null) prefix.release();
    		if (localPart != null) localPart.release();
    	}
    	return qName;
    }

    protected void resolveAnnotationAttributes() throws TLException
    {
    	if (m_xsiType != null) {
    		setXSIType(resolveXSIType(m_xsiType, getDepth()));
    		m_xsiType.release();
    		m_xsiType = null;
    	}
    }

    protected void setXSIType(final QName name) 
    {
        m_elementAnnotation.setXSIType(name);
    }
    
    protected ElementAnnotation createElementAnnotation() 
    {
        return new ElementAnnotation();
    }
 
    /**
     * Flushes any pending element, then pops any elements from the stack that are greater or equal than the depth and exits
     * their identity constraints.
     * @param depth integer representing the current depth. A negative depth pops nothing from the stack.
     */
    protected void closeElements(int depth) throws TLException {
        if (m_element != null) {
            ValidationElement element = m_element;
            // flush emits the element and its explicit attributes first. Defaulted attributes are
            // then appended after them, at depth flushDepth + 1.
            final int flushDepth = flush();
            if (m_attributeModel != null) {
                if (m_outputSequence != null) {
                    final int addedNodeCount = m_attributeModel.reportDefault(m_validationContext, element, (m_isNameRemapEnabled
                                                                              ? m_outputSequence.getNameTable() : null),
                                                                              m_attributeExistence, m_outputSequence, m_lastNodeId,
                                                                              flushDepth + 1);
                    // Defaults get ids that continue from the last explicit attribute.
                    // m_newNodeCount grows by the same amount, so every later incoming node id is
                    // shifted past the inserted nodes.
                    m_lastNodeId += addedNodeCount;
                    m_newNodeCount += addedNodeCount;
                } else {
                    m_newNodeCount += m_attributeModel.reportDefault(m_validationContext, element, (m_isNameRemapEnabled
                                                                     ? m_nodeOutputSequence.getNameTable() : null),
                                                                     m_attributeExistence, m_nodeOutputSequence, m_attributeMetaNode,
                                                                     flushDepth + 1);
                }
                if (m_keyPatternMatcher != null && m_keyPatternMatcher.isActive()) {
                    m_attributeModel.reportDefault(m_keyPatternMatcher, m_attributeExistence);
                }
                // Required-attribute checks run only after defaults are recorded in
                // m_attributeExistence, so a defaulted attribute counts as present.
                m_attributeModel.checkIsComplete(m_validationContext, m_attributeExistence);
                // Cleared so a later closeElements call with no pending element never reports
                // defaults again.
                m_attributeModel = null;
            }
            m_element = null;
        }
        // Pops every element whose stack position is at or below depth. With elements at depths 0,
        // 1 and 2 on the stack (size 3), depth 1 pops two elements and leaves one. A negative
        // depth pops nothing, and depth 0 empties the stack.
        while(depth >= 0 && depth < m_stack.getSize()) {
        	ValidationElement element = m_stack.pop();
            if (element.m_constraints != null) {
                assert (m_keyPatternMatcher != null) : "ValidatingOutputSequence::closeElements(): how could the element have constraints?";
                m_keyPatternMatcher.exitConstraint(element.m_constraints);
            }
            if (m_keyPatternMatcher != null && m_keyPatternMatcher.isActive()) m_keyPatternMatcher.closeElements();
            // The content model is completed against the popped element's own state, still held in
            // the m_ fields. Only after that is the parent's state restored from the stack below.
            // A nilled element skips completion because it has no content, and an element flagged
            // empty at storeElement was completed when it started.
            if (m_contentModel != null && !m_xsiNilTrue && !element.m_isNil) m_contentModel.complete(m_validationContext, m_component, m_modelContext);
            m_xsiNilTrue = false;
            endElement(element);
            if (!m_stack.isEmpty()) {
                ValidationElement parentElement = m_stack.peek();
                m_component = parentElement.m_component;
                m_contentModel = parentElement.m_contentModel;
                m_modelContext = parentElement.m_modelContext;
                m_processingModel = parentElement.m_processingModel;
            } else {
                if (m_refinement != null) {
                    m_component = m_refinement.getComponent();
                    m_contentModel = m_refinement.getContentModel();
                    m_modelContext = m_refinement.getModelContext();
                    m_attributeModel = m_component.getAttributeModel();
                } else {
                    m_component = null;
                    m_contentModel = null;
                    m_modelContext = null;
                    m_attributeModel = null;
                }
            }
        }
        // Namespace declarations deeper than depth go out of scope.
        m_validationContext.scopeNamespaces(depth);
    }

    protected final void error(ValidationException error) throws TLException
    {
        m_validationContext.error(error);
    }

    protected final void fatal(ValidationException error) throws TLException
    {
        m_validationContext.fatal(error);
    }

    protected ValidationElement createValidationElement(int nodeNumber, CharArrayReference prefix, QName name, int depth, boolean isNill) 
    {
        return new ValidationElement(nodeNumber, prefix, name, depth, isNill);
    }
    
    protected void startElement(ValidationElement element, Attributes attributes) throws TLException 
    {
    }

    protected void endElement(ValidationElement element) throws TLException 
    {
    }

    protected void text(ValidationElement element, CharArrayReference text) throws TLException 
    {
    }

   	protected ValidationElement getAncestor(int distance) {
   		// distance counts down from the top of the stack.
   		return m_stack.peek(distance);
   	}
}
