/*
 * Turns SAX ContentHandler callbacks into OutputSequence store calls. Each stored node gets the
 * next value of a running counter as its id, and a level tracked from start and end element
 * events. Prefix mappings are buffered and stored right after the element they belong to, followed
 * by its attributes, skipping xmlns attributes. Names are interned through the output sequence's
 * QNameTable, or a private one when it has none. String data is copied into two reusable buffers
 * before being passed on. Every TLException from the output sequence is rethrown wrapped in a
 * SAXException.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.util.xml.XML;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An implementation of the <code>ContentHandler</code> that redirect
 * events to an <code>OutputSequence</code> to be stored.
 */

public class OutputSequenceContentHandler
        implements ContentHandler
{

    /**
     * Receiver of every converted event; null after the protected constructor until
     * setOutputSequence is called.
     */
    protected OutputSequence m_outputSequence;

    /**
     * Level at which the next element or character content is stored: the root element is at 0,
     * and its attributes, namespaces and direct text are at 1.
     */
    protected int m_depth;
    /**
     * Reset to 0 by startDocument and pre-incremented for each stored node, so the root element
     * gets id 1.
     */
    protected int m_counter;

    /**
     * Flat list of alternating prefix and URI strings, collected until the next startElement
     * flushes it.
     */
    protected List m_namespaces;

    protected QNameTable m_names;

    /**
     * Reusable buffers: each is cleared and refilled for every value, so the same object reaches
     * the output sequence again with new content on later calls.
     */
    protected UnsyncStringBuffer m_convert1;
    protected UnsyncStringBuffer m_convert2;

    /**
     * Whitespace passed between a processing instruction's target and its non-empty data.
     */
    private static final CharArrayReference SPACE = new CharString(" ");

    /**
     * Create a new <code>OutputSequenceContentHandler</code>s with the
     * given <code>OutputSequence</code>.
     */
    public OutputSequenceContentHandler( OutputSequence outputSequence )
    {
        assert outputSequence != null
                : "OutputSequenceContentHandler(): outputSequence is null.";

        m_outputSequence = outputSequence;

        m_depth = 0;

        m_namespaces = new ArrayList();
        m_convert1 = new UnsyncStringBuffer();
        m_convert2 = new UnsyncStringBuffer();

        // Sharing the output sequence's table keeps QName instances consistent with the receiver;
        // a null table falls back to a private one.
        m_names = m_outputSequence.getNameTable();
        if ( m_names == null )
        {
            m_names = new QNameTable();
        }
    }

    /**
     * Leaves m_outputSequence null, so setOutputSequence must be called before any event arrives.
     * The name table here is always a private one.
     */
    protected OutputSequenceContentHandler()
    {
        m_depth = 0;
        m_namespaces = new ArrayList();
        m_convert1 = new UnsyncStringBuffer();
        m_convert2 = new UnsyncStringBuffer();
        m_names = new QNameTable();
    }

    public void setDocumentLocator( Locator l )
    {
    }


    public void startDocument()
            throws SAXException
    {
        try
        {
            // Resetting here makes node ids restart at 1 for each document parsed through the same
            // handler.
            m_counter = 0;
            m_outputSequence.storeDocument( null );
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
    }


    public void endDocument()
            throws SAXException
    {
        try
        {
            m_outputSequence.setComplete();
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
        finally
        {
            // Buffers are released even when setComplete fails.
            m_convert1.release();
            m_convert2.release();
        }
    }


    public void startPrefixMapping( String prefix, String uri )
            throws SAXException
    {
        // the namespaces will be stored with the next element.
        m_namespaces.add( prefix );
        m_namespaces.add( uri );
    }


    public void endPrefixMapping( String prefix )
            throws SAXException
    {
        // nothing to do here
    }


    public void startElement( String uri, String localName, String qName, Attributes atts )
            throws SAXException
    {
        assert qName != null
                : "OutputSequenceContentHandler::startElement(): qName is null.";
        assert localName != null
                : "OutputSequenceContentHandler::startElement(): localName is null.";
        assert atts != null
                : "OutputSequenceContentHandler::startElement(): atts is null.";
        try
        {
            UnsyncStringBuffer prefix = null;

            // extract prefix from qName
            int pos = qName.indexOf( ':' );
            // Only a colon after the first character yields a prefix: "a:b" gives pos 1 and prefix
            // "a", while ":b" gives pos 0 and no prefix.
            if ( pos > 0 )
            {
                m_convert1.clear();
                prefix = m_convert1.append( qName, 0, pos );
            }

            // An empty namespace URI is looked up as null, so unqualified names map to the same
            // QName whether the parser reports null or "".
            if ( uri != null && uri.length() == 0 )
            {
                uri = null;
            }

            // The element is stored before the namespace loop because that loop clears m_convert1,
            // which still holds the element's prefix.
            m_outputSequence.storeElement( ++m_counter
                                         , prefix
                                         , m_names.get( uri, localName )
                                         , m_depth
                                         , null
                                         , false
                                         );

            if ( !m_namespaces.isEmpty() )
            {
                String tmp;
                UnsyncStringBuffer nsPrefix;
                int size = m_namespaces.size();

                for ( int i = 0; i < size; i += 2 )
                {
                    m_convert2.clear();
                    tmp = (String)m_namespaces.get( i );
                    // An empty prefix marks the default namespace and is passed as null.
                    if ( tmp != null && tmp.length() == 0 )
                    {
                        nsPrefix = null;
                    }
                    else
                    {
                        m_convert1.clear();
                        nsPrefix = m_convert1.append( tmp );
                    }
                    // Namespaces sit one level below the element, like its attributes.
                    m_outputSequence.storeNamespace( ++m_counter
                                                   , nsPrefix
                                                   , m_convert2.append(
                                                             (String)m_namespaces.get( i + 1 ) )
                                                   , m_depth + 1
                                                   , null
                                                   , true
                                                   );
                }
                // Cleared so that the mappings apply only to this element.
                m_namespaces.clear();
            }

            int n = atts.getLength();
            for ( int i = 0; i < n; i++ )
            {
                qName = atts.getQName( i );
                prefix = null;
                // extract prefix from qName
                pos = qName.indexOf( ':' );
                if ( pos > 0 )
                {
                    m_convert1.clear();
                    prefix = m_convert1.append( qName, 0, pos );
                    // Attributes named xmlns or prefixed xmlns are skipped, so declarations
                    // already stored from the prefix mappings are not stored again as attributes.
                    if ( XML.XMLNS.equals( prefix ) )
                    {
                        continue;
                    }
                }
                else
                {
                    // skip the default namespace declaration
                    if ( XML.XMLNS.equals( qName ) )
                    {
                        continue;
                    }
                }
                uri = atts.getURI( i );
                if ( uri != null )
                {
                    if ( uri.length() == 0 )
                    {
                        uri = null;
                    }
                }
                m_convert2.clear();
                // The prefix sits in m_convert1 and the value in m_convert2, so both stay distinct
                // within this one call.
                m_outputSequence.storeAttribute( ++m_counter
                                               , prefix
                                               , m_names.get( uri, atts.getLocalName( i ) )
                                               , m_convert2.append( atts.getValue( i ) )
                                               , m_depth + 1
                                               , null
                                               , null
                                               , true
                                               );
            }

            // Incremented only after the element's own nodes are stored, so its content lands one
            // level deeper.
            m_depth++;
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
    }


    public void endElement( String uri, String localName, String qName )
            throws SAXException
    {
        // Only the level is restored; no event is sent to the output sequence for the end tag.
        m_depth--;
    }


    public void characters( char[] ch, int start, int length )
            throws SAXException
    {
        try
        {
            // Each SAX chunk becomes its own text node with a new id, even when the parser splits
            // one run of text across several calls.
            m_outputSequence.storeText( ++m_counter
                                      , new CharArraySequence( ch, start, length )
                                      , m_depth
                                      , true
                                      );
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
    }


    public void ignorableWhitespace( char[] ch, int start, int length )
            throws SAXException
    {
        try
        {
            m_outputSequence.storeWhiteSpace( ++m_counter
                                            , new CharArraySequence( ch, start, length )
                                            , m_depth
                                            , true
                                            );
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
    }


    public void processingInstruction( String target, String data )
            throws SAXException
    {
        assert target != null
                : "OutputSequenceContentHandler::processingInstruction(): target is null.";
        assert data != null
                : "OutputSequenceContentHandler::processingInstruction(): target is null.";

        try
        {
            m_convert1.clear();
            m_convert2.clear();
            // The whitespace argument is the null reference when data is empty and a single space
            // otherwise, so "<?t?>" and "<?t d?>" are both reproduced.
            m_outputSequence.storePI( ++m_counter
                                    , m_convert1.append( target )
                                    , m_convert2.append( data )
                                    , m_depth
                                    , (data.length() == 0 ? CharArrayReference.NULL_REFERENCE : SPACE)
                                    , true
                                    );
        }
        catch ( TLException e )
        {
            throw new SAXException( e );
        }
    }


    public void skippedEntity( String name )
            throws SAXException
    {
        // nothing to do here
    }


    public void setOutputSequence( OutputSequence outputSequence )
    {
        m_outputSequence = outputSequence;
    }

} // end of OutputSequenceContentHandler
