/*
 * Declares the event sink for XML content: document start and end, the XML and doctype
 * declarations, elements, namespace declarations, attributes, text, whitespace, CDATA, comments,
 * processing instructions, binary data and typed values, plus error notices.
 * OutputSequenceContentHandler drives it from SAX callbacks. Per document it calls storeDocument,
 * then for each element storeElement followed by that element's storeNamespace and storeAttribute
 * calls, and setComplete at the end. OutputSequenceBridge implements it by filling meta nodes and
 * handing them to a NodeOutputSequence. Implementations may share one QNameTable with their
 * callers through getNameTable.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * The interface for a XML output sequence, to receive XML events and
 * properly translate them from one representation to another.
 */

public interface OutputSequence
{

    void identify( CharArrayReference e_namespaceURI, PropertyAccessor accessor )
            throws TLException;


    /**
     * OutputSequenceBridge passes the id on unchanged to its node output sequence.
     */
    void identifyNode( UniqueId id )
            throws TLException;


    /**
     * May return null, as OutputSequenceByPass does; OutputSequenceContentHandler then builds its
     * own QNameTable for the QName arguments it passes in.
     */
    QNameTable getNameTable();


    /**
     * OutputSequenceContentHandler calls this with a null system id at the start of each SAX
     * document, at the same moment it resets its node counter.
     */
    void storeDocument( CharArrayReference e_systemId )
            throws TLException;


    void storeDocument( CharArrayReference e_systemId, PropertyAccessor accessor )
            throws TLException;


    void endDocument()
            throws TLException;


    /**
     * The shown callers pass a running node counter as the first int and the nesting level as
     * i_level. A null prefix stands for the default namespace declaration.
     */
    void storeNamespace( int i_depth
                       , CharArrayReference e_prefix
                       , CharArrayReference e_uri
                       , int i_level
                       , AttributeMarkup attributeMarkup
                       , boolean b_complete
                       )
            throws TLException;


    /**
     * Called after the owning storeElement and its storeNamespace calls.
     * OutputSequenceContentHandler passes the element's level plus one, and null for both
     * annotation and markup.
     */
    void storeAttribute( int i_depth
                       , CharArrayReference e_prefix
                       , QName qName
                       , CharArrayReference e_value
                       , int i_level
                       , TypeAnnotation annotationType
                       , AttributeMarkup attributeMarkup
                       , boolean b_complete
                       )
            throws TLException;


    void storeBinary( int i_depth
                    , CharArrayReference e_contentType
                    , byte[] a_value
                    , int offset
                    , int length
                    , int i_level
                    , boolean b_complete
                    )
            throws TLException;


    void storeCData( int i_depth
                   , CharArrayReference e_value
                   , int i_level
                   , boolean b_complete
                   )
            throws TLException;


    void storeComment( int i_depth
                     , CharArrayReference e_value
                     , int i_level
                     , boolean b_complete
                     )
            throws TLException;


    /**
     * No end-element method exists here, so an element's extent is implied only by the levels of
     * the events that follow it.
     */
    void storeElement( int i_depth
                     , CharArrayReference e_prefix
                     , QName qName
                     , int i_level
                     , ElementAnnotation annotationType
                     , boolean b_nil
                     )
            throws TLException;


    void storeElement( int i_depth
                     , CharArrayReference e_prefix
                     , QName qName
                     , int i_level
                     , ElementAnnotation annotationType
                     , Attributes attributes
                     , boolean b_nil
                     )
            throws TLException;


    void storePI( int i_depth
                , CharArrayReference e_target
                , CharArrayReference e_value
                , int i_level
                , CharArrayReference e_whiteSpace
                , boolean b_complete
                )
            throws TLException;


    void storeText( int i_depth
                  , CharArrayReference e_value
                  , int i_level
                  , boolean b_complete
                  )
            throws TLException;


    void storeWhiteSpace( int i_depth
                        , CharArrayReference e_value
                        , int i_level
                        , boolean b_complete
                        )
            throws TLException;


    /**
     * OutputSequenceBridge uses counter as the node id of the declaration node.
     */
    void storeXMLDeclaration( int counter
                            , CharArrayReference version
                            , CharArrayReference encoding
                            , CharArrayReference standAlone
                            , CharArrayReference postfix
                            )
            throws TLException;


    /**
     * OutputSequenceBridge uses this first int as the node id of the doctype node, not as a level.
     */
    void storeDocTypeDeclaration( int i_depth
                                , CharArrayReference e_name
                                , CharArrayReference e_externalId
                                , CharArrayReference e_markup
                                , DocTypeMarkup markupType
                                , boolean b_complete
                                )
            throws TLException;


    void storeTypedValue( TypedValue e_value )
            throws TLException;


    /**
     * OutputSequenceContentHandler calls this when the SAX document ends and never calls
     * endDocument.
     */
    void setComplete()
            throws TLException;


    /**
     * OutputSequenceBridge forwards the priority and exception unchanged to its node output
     * sequence.
     */
    void notify( Priority priority, TLException exception )
            throws TLException;

}
