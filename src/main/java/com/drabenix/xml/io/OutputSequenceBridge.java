/*
 * Adapts the argument-list form of OutputSequence into meta-node objects handed to a
 * NodeOutputSequence. Each store call copies its arguments into a node object and forwards it;
 * name-table lookups, identifiers, notices, typed values and completion are passed straight
 * through. Elements, attributes, namespaces, text, binary, CDATA, comments, whitespace and
 * processing instructions reuse one meta node per kind. XML and doctype declarations get a fresh
 * node per call. The level of the last element is kept as shared state, so attribute and namespace
 * nodes take their level from the element stored before them rather than from their own argument.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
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
import com.drabenix.xml.types.UniqueId;

/**
 * Part of the bridge design pattern, it translates XML events into
 * meta nodes forwarded to a <code>NodeOutputSequence</code>.
 */
public class OutputSequenceBridge
        extends AbstractOutputSequence
{

    /**
     * the node output sequence to which the meta nodes are forwarded.
     */
    private NodeOutputSequence m_nodeOutputSequence;
    /**
     * One reusable node per event kind. Each store call overwrites the matching instance before
     * forwarding it, so a node the target keeps past the call changes on the next event of that
     * kind. Attributes and namespace declarations share m_attributeMetaNode.
     */
    private ElementMetaNode    m_elementMetaNode;
    private AttributeMetaNode  m_attributeMetaNode;
    private TextMetaNode       m_textMetaNode;
    private BinaryMetaNode     m_binaryMetaNode;
    private CDataMetaNode      m_cdataMetaNode;
    private CommentMetaNode    m_commentMetaNode;
    private ProcessingInstructionMetaNode m_processingInstructionMetaNode;
    private WhiteSpaceMetaNode            m_whiteSpaceMetaNode;

    /**
     * Level of the most recent element, or -1 before any element. Attribute and namespace nodes
     * are placed one level below it.
     */
    private int m_depth;

    /**
     * Used both as the prefix and as the local name of namespace-declaration nodes built in
     * storeNamespace.
     */
    private static final CharArrayReference XMLNS = new CharString( "xmlns" );

    /**
     * Leaves the target null, so target must be called before any forwarding method. Until then,
     * those calls throw NullPointerException.
     */
    protected OutputSequenceBridge()
    {
        this( null );
    }

    /**
     * Constructor for OutputSequenceBridge.
     * Sets the target NodeOutputSequence.
     */
    public OutputSequenceBridge( NodeOutputSequence a_nodeOutputSequence )
    {
        target( a_nodeOutputSequence );
        m_elementMetaNode = new ElementMetaNode();
        m_attributeMetaNode = new AttributeMetaNode();
        m_textMetaNode = new TextMetaNode();
        m_binaryMetaNode = new BinaryMetaNode();
        m_cdataMetaNode = new CDataMetaNode();
        m_commentMetaNode = new CommentMetaNode();
        m_processingInstructionMetaNode = new ProcessingInstructionMetaNode();
        m_whiteSpaceMetaNode = new WhiteSpaceMetaNode();
        // Starting at -1 means an attribute or namespace arriving before any element gets level 0.
        m_depth = -1;
    }

    public void identifyNode( UniqueId id )
        throws TLException
    {
        m_nodeOutputSequence.identifyNode( id );
    }


    public void notify( Priority priority, TLException exception )
        throws TLException
    {
        m_nodeOutputSequence.notify( priority, exception );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#getNameTable()
     */
    public QNameTable getNameTable()
    {
        return m_nodeOutputSequence.getNameTable();
    }

    /**
     * @see com.drabenix.xml.io.OutputSequence#storeDocument(CharArrayReference, PropertyAccessor)
     */
    public void storeDocument( CharArrayReference e_systemId, PropertyAccessor accessor )
        throws TLException
    {
        // The call is dropped when the target is this very object, which keeps the method from
        // calling back into itself.
        if ( m_nodeOutputSequence != this )
            m_nodeOutputSequence.storeDocument( e_systemId, accessor );
    }

    /**
     * @see com.drabenix.xml.io.OutputSequence#endDocument()
     */
    public void endDocument()
        throws TLException
    {
        m_nodeOutputSequence.endDocument();
    }

    /**
     * @see com.drabenix.xml.io.OutputSequence#setComplete()
     */
    public void setComplete()
        throws TLException
    {
        m_nodeOutputSequence.setComplete();
    }

    /**
     * @see com.drabenix.xml.io.OutputSequence#storeAttribute(int, CharArrayReference, QName, CharArrayReference, int, TypeAnnotation, AttributeMarkup, boolean)
     */
    public void storeAttribute( int i_id
                              , CharArrayReference e_prefix
                              , QName qName
                              , CharArrayReference e_value
                              , int i_depth
                              , TypeAnnotation a
                              , AttributeMarkup m
                              , boolean b_complete
                              )
            throws TLException
    {
        // The caller's level argument (i_depth) is not used for the node's level; that is derived
        // from m_depth instead. Example: after storeElement with level 2, the attribute node gets
        // level 3.
        m_attributeMetaNode.setNodeId( i_id );
        m_attributeMetaNode.setPrefix( e_prefix );
        m_attributeMetaNode.setQName( qName );
        m_attributeMetaNode.setValue( e_value );
        m_attributeMetaNode.setDepth( m_depth + 1 );
        m_attributeMetaNode.setTypeAnnotation( a );
        m_attributeMetaNode.setIsComplete( b_complete );
        // When m is null, the three whitespace fields keep whatever the previous attribute or
        // namespace call left in the shared node.
        if ( m != null )
        {
            m_attributeMetaNode.setWhiteSpaceAfterEquals( m.getWhiteSpaceAfterEquals() );
            m_attributeMetaNode.setWhiteSpaceBeforeEquals( m.getWhiteSpaceBeforeEquals() );
            m_attributeMetaNode.setWhiteSpaceBeforeName( m.getWhiteSpaceBeforeName() );
        }

        m_nodeOutputSequence.storeAttribute( m_attributeMetaNode );
    }

    /**
     * @see com.drabenix.xml.io.OutputSequence#storeNamespace(int, CharArrayReference, CharArrayReference, int, AttributeMarkup, boolean)
     */
    public void storeNamespace( int i_id
                              , CharArrayReference e_prefix
                              , CharArrayReference e_uri
                              , int i_depth
                              , AttributeMarkup m
                              , boolean b_complete
                              )
            throws TLException
    {
        m_attributeMetaNode.setNodeId( i_id );
        // A prefixed declaration becomes prefix xmlns with the declared prefix as local name:
        // xmlns:a="u" gives prefix xmlns, local name a, value u. A null prefix gives no prefix and
        // local name xmlns, with a null namespace.
        m_attributeMetaNode.setPrefix( e_prefix != null ? XMLNS : null );
        m_attributeMetaNode.setQName( e_prefix != null
                                    ? new QName( CharArrayReference.NULL_REFERENCE, e_prefix )
                                    : new QName( null, XMLNS ) );
        m_attributeMetaNode.setValue( e_uri );
        m_attributeMetaNode.setDepth( m_depth + 1 );
        // Cleared because the shared node may still carry the annotation of an earlier attribute.
        m_attributeMetaNode.setTypeAnnotation( null );
        m_attributeMetaNode.setIsComplete( b_complete );
        if ( m != null )
        {
            m_attributeMetaNode.setWhiteSpaceAfterEquals( m.getWhiteSpaceAfterEquals() );
            m_attributeMetaNode.setWhiteSpaceBeforeEquals( m.getWhiteSpaceBeforeEquals() );
            m_attributeMetaNode.setWhiteSpaceBeforeName( m.getWhiteSpaceBeforeName() );
        }

        m_nodeOutputSequence.storeNamespace( m_attributeMetaNode );
    }

    public void storeBinary( int i_id
                           , CharArrayReference e_contentType
                           , byte [] a_value
                           , int offset
                           , int length
                           , int i_depth
                           , boolean b_complete )
        throws TLException
    {
        m_binaryMetaNode.setNodeId( i_id );
        m_binaryMetaNode.setContentType( e_contentType );
        // Unlike attributes, binary content keeps the level supplied by the caller.
        m_binaryMetaNode.setDepth( i_depth );
        m_binaryMetaNode.setValue( a_value );
        m_binaryMetaNode.setOffset( offset );
        m_binaryMetaNode.setLength( length );
        m_binaryMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storeBinary( m_binaryMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storeCData(int, CharArrayReference, int, boolean)
     */
    public void storeCData( int i_id, CharArrayReference e_value, int i_depth, boolean b_complete )
            throws TLException
    {
        m_cdataMetaNode.setNodeId( i_id );
        m_cdataMetaNode.setDepth( i_depth );
        m_cdataMetaNode.setValue( e_value );
        m_cdataMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storeCData( m_cdataMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storeComment(int, CharArrayReference, int, boolean)
     */
    public void storeComment( int i_id, CharArrayReference e_value, int i_depth, boolean b_complete )
            throws TLException
    {
        m_commentMetaNode.setNodeId( i_id );
        m_commentMetaNode.setDepth( i_depth );
        m_commentMetaNode.setValue( e_value );
        m_commentMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storeComment( m_commentMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)
     */
    public void storeElement( int i_id
                            , CharArrayReference e_prefix
                            , QName qName
                            , int i_depth
                            , ElementAnnotation a
                            , boolean b_nil
                            )
            throws TLException
    {
        // Recorded before forwarding so that the attribute and namespace calls following this
        // element take its level plus one.
        m_depth = i_depth;
        m_elementMetaNode.setNodeId( i_id );
        m_elementMetaNode.setPrefix( e_prefix );
        m_elementMetaNode.setQName( qName );
        m_elementMetaNode.setDepth( i_depth );
        m_elementMetaNode.setTypeAnnotation( a );
        m_elementMetaNode.setIsNill( b_nil );
        m_nodeOutputSequence.storeElement( m_elementMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)
     */
    public void storePI( int i_id
                       , CharArrayReference e_target
                       , CharArrayReference e_value
                       , int i_depth
                       , CharArrayReference e_whiteSpace
                       , boolean b_complete
                       )
            throws TLException
    {
        m_processingInstructionMetaNode.setNodeId( i_id );
        m_processingInstructionMetaNode.setTarget( e_target );
        m_processingInstructionMetaNode.setDepth( i_depth );
        m_processingInstructionMetaNode.setValue( e_value );
        m_processingInstructionMetaNode.setWhiteSpace( e_whiteSpace );
        m_processingInstructionMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storePI( m_processingInstructionMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storeText(int, CharArrayReference, int, boolean)
     */
    public void storeText( int i_id, CharArrayReference e_value, int i_depth, boolean b_complete )
            throws TLException
    {
        m_textMetaNode.setNodeId( i_id );
        m_textMetaNode.setValue( e_value );
        m_textMetaNode.setDepth( i_depth );
        m_textMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storeText( m_textMetaNode );
    }


    /**
     * @see com.drabenix.xml.io.OutputSequence#storeWhiteSpace(int, CharArrayReference, int, boolean)
     */
    public void storeWhiteSpace( int i_id
                               , CharArrayReference e_value
                               , int i_depth
                               , boolean b_complete
                               )
            throws TLException
    {
        m_whiteSpaceMetaNode.setNodeId( i_id );
        m_whiteSpaceMetaNode.setValue( e_value );
        m_whiteSpaceMetaNode.setDepth( i_depth );
        m_whiteSpaceMetaNode.setIsComplete( b_complete );
        m_nodeOutputSequence.storeWhiteSpace( m_whiteSpaceMetaNode );
    }


    public void storeXMLDeclaration( int counter
                                  , CharArrayReference version
                                  , CharArrayReference encoding
                                  , CharArrayReference standAlone
                                  , CharArrayReference postfix
                                  )
            throws TLException
    {
        // A new node on each call rather than a reused field, so a node kept by the target is not
        // overwritten later.
        XMLDeclarationMetaNode node = new XMLDeclarationMetaNode();
        node.setNodeId( counter );
        node.setVersionData( version );
        node.setEncodingData( encoding );
        node.setStandAloneData( standAlone );
        m_nodeOutputSequence.storeXMLDeclaration( node );
    }


    public void storeDocTypeDeclaration( int i_depth
                                       , CharArrayReference e_name
                                       , CharArrayReference e_externalId
                                       , CharArrayReference e_markup
                                       , DocTypeMarkup markupType
                                       , boolean b_complete
                                       )
            throws TLException
    {
        DocTypeDeclarationMetaNode node = new DocTypeDeclarationMetaNode();
        // The first int parameter becomes the node id of the doctype node.
        node.setNodeId( i_depth );
        node.setName( e_name );
        node.setExternalId( e_externalId );
        node.setMarkup( e_markup );
        node.setIsComplete( b_complete );
        // The four whitespace fields are set only when markup details are supplied; otherwise the
        // fresh node leaves them unset.
        if ( markupType != null )
        {
            node.setWhiteSpaceBeforeClosingTag( markupType.getWhiteSpaceBeforeClosingtag() );
            node.setWhiteSpaceBeforeExternalId( markupType.getWhiteSpaceBeforeExternalId() );
            node.setWhiteSpaceBeforeMarkup( markupType.getWhiteSpaceBeforeMarkup() );
            node.setWhiteSpaceBeforeName( markupType.getWhiteSpaceBeforeName() );
        }
        m_nodeOutputSequence.storeDocTypeDeclaration( node );
    }


    /**
     *
     * @see com.drabenix.xml.io.OutputSequence#storeTypedValue(TypedValue)
     */
    public void storeTypedValue( TypedValue e_value )
            throws TLException
    {
        // Typed values need no meta node and are passed through as they are.
        m_nodeOutputSequence.storeTypedValue( e_value );
    }

    /**
     * Set the <code>NodeOutputSequence</code> to which events will be forwarded.
     */
    public void target( NodeOutputSequence nos )
    {
        // May be swapped between events; every later call, including getNameTable, goes to the new
        // target.
        m_nodeOutputSequence = nos;
    }

} // end of OutputSequenceBridge
