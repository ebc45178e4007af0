package com.drabenix.xml.sax;

import com.drabenix.util.CharArraySequence;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.XMLEncoder;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Serializes received SAX events as a string of valid XML text.
 */
public class Serializer
    implements Handler
    {
    //
    //----- Operations -----
    //

    /**
     * Creates a <tt>Serializer</tt> that writes to <tt>writer</tt>
     *
     * @param writer The <tt>Writer</tt>
     */

    public Serializer(Writer writer)
        {
        // Nothing is written here; output starts only as SAX events arrive.
        m_writer = writer;
        m_sequence = new CharArraySequence();
        m_namespaces = new Stack ();
        // By default only characters up to 127 are written as-is in attribute values, text and
        // declarations; higher ones become character references.
        m_characterMax = 127;
        }

    //
    //----- Callbacks -----
    //

    @Override
	public void setDocumentLocator(Locator locator)
        {
        }

    @Override
	public void startDocument() throws SAXException
        {
        }

    @Override
	public void endDocument() throws SAXException
        {
        }

    @Override
	public void startPrefixMapping(String prefix, String namespace) throws SAXException
        {
        // Prefix is pushed before URI, so the URI sits on top and must be popped first. Mappings
        // are held until the next startElement writes them as xmlns attributes on that element.
        m_namespaces.push (prefix);
        m_namespaces.push (namespace);
        }

    @Override
	public void endPrefixMapping(String prefix) throws SAXException
        {
        }

    @Override
	public void startElement(String namespace, String local, String qname, Attributes attrs) throws SAXException
        {
        // Closes a start tag still left open by the previous element, so this element is nested
        // inside it rather than inside its tag.
        flush();
        try
            {
            m_writer.write('<');
            m_writer.write(qname);

            // A null Attributes is treated as an element with no attributes.
            int max = attrs != null ? attrs.getLength() : 0;
            for (int pos = 0; pos < max; pos++)
                {
                assert attrs != null;

                m_writer.write(' ');
                m_writer.write(attrs.getQName(pos));
                m_writer.write('=');
                m_writer.write('\"');
                // Values are escaped for a double-quoted attribute, which is why the quotes
                // written around them are always '"'.
                XMLEncoder.encodeDoubleQuote(m_writer, attrs.getValue(pos), m_characterMax);
                m_writer.write('\"');
                }

            // Handle any newly mapped prefix/URI mappings as local attributes
            while (!m_namespaces.isEmpty ())
                {
                // Get prefix and URI; note reverse order
                String uri = m_namespaces.pop ();
                // Pops the second half of a pair pushed by startPrefixMapping; the stack always
                // holds an even number of entries.
                String prefix = m_namespaces.pop ();

                m_writer.write (" xmlns");
                // A zero-length prefix declares the default namespace, written as plain
                // xmlns="uri".
                if (Strings.lengthOf (prefix) > 0)
                    {
                    m_writer.write (':');
                    m_writer.write (prefix);
                    }

                m_writer.write ("=\"");
                XMLEncoder.encodeDoubleQuote (m_writer, uri, m_characterMax);
                m_writer.write ('\"');
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }

            // The start tag is deliberately left without its '>' so emptyElement can still finish
            // it as "/>"; any later event closes it through flush().
            m_inOpenElement = true;
            m_lastElementEmpty = false;
        }

    @Override
	public void endElement(String namespace, String local, String qname) throws SAXException
        {
        // A pending start tag is closed with '>' first, so a non-empty element always gets its end
        // tag after a complete start tag.
        flush();
        try
            {
            // After emptyElement(true) the element was already closed with "/>", so writing an end
            // tag would duplicate it.
            if (!m_lastElementEmpty)
                {
                m_writer.write('<');
                m_writer.write('/');
                m_writer.write(qname);
                m_writer.write('>');
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        // Reset so the enclosing element, which is not empty, still gets its own end tag.
        m_lastElementEmpty = false;
        }

    @Override
	public void characters(char[] characters, int offset, int length) throws SAXException
        {
        flush();
        // One wrapper is reused for every call and only points at the caller's array, so nothing
        // may keep m_sequence after this method returns.
        m_sequence.retarget(characters);
        m_sequence.reposition(offset, length);

        try
            {
            // Inside startCDATA/endCDATA the text is written as CDATA content rather than escaped
            // as ordinary character data.
            if (m_inCDATA)
                {
                XMLEncoder.encodeCDATASection(m_writer, m_sequence);
                }
            else
                {
                XMLEncoder.encodeXMLValue(m_writer, m_sequence, false, m_characterMax);
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void ignorableWhitespace(char[] characters, int offset, int length) throws SAXException
        {
        flush();
        try
            {
            // Whitespace is written unescaped and ignores m_characterMax.
            m_writer.write(characters, offset, length);
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void processingInstruction(String target, String data) throws SAXException
        {
        flush();
        try
            {
            m_writer.write('<');
            m_writer.write('?');
            m_writer.write(target);
            // The separating space is always written, even when data is empty.
            m_writer.write(' ');
            m_writer.write(data);
            m_writer.write('?');
            m_writer.write('>');
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void skippedEntity(String entity) throws SAXException
        {
        }

    @Override
	public void elementDecl(String element, String content) throws SAXException
        {
        // The internal subset "[" must be opened before the first declaration and any pending
        // ATTLIST closed, in that order.
        checkOpenInternalDecl();
        checkCloseAttrDecl();
        try
            {
            m_writer.write("<!ELEMENT ");
            m_writer.write(element);
            m_writer.write(' ');
            m_writer.write(content);
            m_writer.write('>');
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
         }

    @Override
	public void attributeDecl(String eName, String aName, String type, String mode, String value) throws SAXException
        {
        // Need to see if this attribute decl belongs to the current ATTLIST or a new one.
        // This can be done by comparing with the last element name seen.
        if (m_lastAttrDeclName == null || !m_lastAttrDeclName.equals(eName))
            {
            checkCloseAttrDecl();
            m_lastAttrDeclName = eName;
            checkOpenInternalDecl();
            m_inOpenAttrDecl = true;
            try
                {
                m_writer.write("<!ATTLIST ");
                m_writer.write(eName);
                }
            catch (IOException ioexception)
                {
                throw new SAXException(ioexception);
                }
            }

        try
            {
            m_writer.write(' ');
            m_writer.write(aName);
            // A null type, mode or default value is omitted instead of being written as text.
            if (type != null)
                {
                m_writer.write(' ');
                m_writer.write(type);
                }
            if (mode != null)
                {
                m_writer.write(' ');
                m_writer.write(mode);
                }
            if(value != null)
                {
                m_writer.write(' ');
                m_writer.write('\"');
                XMLEncoder.encodeDoubleQuote(m_writer, value, m_characterMax);
                m_writer.write('\"');
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void internalEntityDecl(String name, String value) throws SAXException
        {
        checkOpenInternalDecl();
        checkCloseAttrDecl();
        try
            {
            m_writer.write("<!ENTITY ");
            m_writer.write(name);
            m_writer.write(" \"");
            XMLEncoder.encodeDoubleQuote(m_writer, value, m_characterMax);
            m_writer.write("\">");
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException
        {
        checkOpenInternalDecl();
        checkCloseAttrDecl();
        try
            {
            // %publicId%&#x22;%systemId%&#x22;
            m_writer.write("<!ENTITY ");
            m_writer.write(name);
            // With a public id the PUBLIC form needs both ids; without one only the SYSTEM form
            // with the system id is written.
            if (publicId != null)
                {
                m_writer.write(" PUBLIC \"");
                XMLEncoder.encodeDoubleQuote(m_writer, publicId, m_characterMax);
                m_writer.write("\" \"");
                XMLEncoder.encodeDoubleQuote(m_writer, systemId, m_characterMax);
                m_writer.write("\">");
                }
            else
                {
                m_writer.write(" SYSTEM \"");
                XMLEncoder.encodeDoubleQuote(m_writer, systemId, m_characterMax);
                m_writer.write("\">");
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    @Override
	public void warning(SAXParseException exception) throws SAXException
        {
        }

    @Override
	public void error(SAXParseException exception) throws SAXException
        {
        }

    @Override
	public void fatalError(SAXParseException exception) throws SAXException
        {
        }

    /**
     * Extended callback to let this handler know whether the current element is empty or not
     *
     * @param empty <tt>true</tt> if the current element is empty; otherwise <tt>false</tt>.
     */

    public void emptyElement(boolean empty) throws SAXException
        {
        try
            {
            // True finishes the still-open start tag as "/>". False writes '>' only if no earlier
            // event's flush() has already closed the tag.
            if (empty)
                {
                m_writer.write('/');
                m_writer.write('>');
                }
            else
                {
                if (m_inOpenElement)
                    m_writer.write('>');
                }
            m_inOpenElement = false;
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        // Remembered so that the following endElement writes no end tag.
        m_lastElementEmpty = empty;
        }

    /**
     * Extended callback for DTD handling.
     */

    public void startDTD(String rootName, String publicId, String systemId) throws SAXException
        {
        m_inDTD = true;
        try
            {
            m_writer.write("<!DOCTYPE ");
            m_writer.write(rootName);
            if (publicId != null)
                {
                m_writer.write(" PUBLIC \"");
                XMLEncoder.encodeDoubleQuote(m_writer, publicId, m_characterMax);
                m_writer.write("\" \"");
                XMLEncoder.encodeDoubleQuote(m_writer, systemId, m_characterMax);
                m_writer.write('\"');
                }
            else if (systemId != null)
                {
                m_writer.write(" SYSTEM \"");
                XMLEncoder.encodeDoubleQuote(m_writer, systemId, m_characterMax);
                m_writer.write('\"');
                }
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    /**
     * Extended callback for DTD handling.
     */

    public void endDTD() throws SAXException
        {
        m_inDTD = false;
        checkCloseAttrDecl();
        try
            {
            // "]" is written only if a declaration opened the internal subset with "[".
            if (m_inInternalDecl)
                {
                m_writer.write("\n]");
                }
            m_writer.write('>');
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    /**
     * Extended callback for entity handling. (Has no operation in the Serializer since the expansion of the
     * entity is handled through the normal content callbacks.)
     */

    public void startEntity(String name) throws SAXException
        {
        }

    /**
     * Extended callback for entity handling. (Has no operation in the Serializer since the expansion of the
     * entity is handled through the normal content callbacks.)
     */

    public void endEntity(String name) throws SAXException
        {
        }

    /**
     * Extended callback for CDATA handling.
     */

    public void startCDATA() throws SAXException
        {
        // Closes any open start tag first so the CDATA section lands inside the element's content.
        flush();
        // Set before the opening marker so all characters() calls until endCDATA are written as
        // CDATA content.
        m_inCDATA = true;
        try
            {
            m_writer.write("<![CDATA[");
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    /**
     * Extended callback for CDATA handling.
     */

    public void endCDATA() throws SAXException
        {
        try
            {
            m_writer.write("]]>");
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        m_inCDATA = false;
        }

    /**
     * Extended callback for comment handling.
     */

    public void comment(char[] characters, int offset, int length) throws SAXException
        {
        flush();
        // A comment of the internal subset goes inside it, after any open ATTLIST.
        if (m_inDTD)
            {
            checkOpenInternalDecl();
            checkCloseAttrDecl();
            }
        m_sequence.retarget(characters);
        m_sequence.reposition(offset, length);

        try
            {
            // The comment text is padded with a space on each side.
            m_writer.write("<!-- ");
            XMLEncoder.encodeComment(m_writer, m_sequence);
            m_writer.write(" -->");
            }
        catch (IOException ioexception)
            {
            throw new SAXException(ioexception);
            }
        }

    //
    //----- Settings -----
    //

    /**
     * Sets the maximum UNICODE character value.
     *
     * @param max The maximum character value to be written to the output stream. Characters with higher values
     *            will be output as character entities.
     */

    public final void setMaxCharacter(int max)
        {
        // Example: with the default 127, U+00E9 (233) is written as a character reference; after
        // setMaxCharacter(255) it is written directly.
        m_characterMax = max;
        }

    //
    //----- Internal Operations -----
    //

    /*
     * Flushes this formatter thus pushing the prepared serialization to the output
     */

    protected final void flush() throws SAXException
        {
        // If there was an open start-tag, close it
        if (m_inOpenElement)
            {
            // Cleared before writing, so a failed write leaves the tag marked closed and the '>'
            // is not retried.
            m_inOpenElement = false;
            try
                {
                m_writer.write('>');
                }
            catch (IOException ioexception)
                {
                throw new SAXException(ioexception);
                }
            }
        }

    /*
     * Returns the Writer.
     */

    protected final Writer getWriter()
        {
        return m_writer;
        }

    /*
     * Checks to see if an internal DTD subset is open, and opens it if it is not, assuming an internal DTD
     * subset is being output.
     */

    private void checkOpenInternalDecl() throws SAXException
        {
        // Opens the internal subset at most once; later declarations add to the same subset.
        if (!m_inInternalDecl)
            {
            m_inInternalDecl = true;
            try
                {
                m_writer.write("[\n");
                }
            catch (IOException ioexception)
                {
                throw new SAXException(ioexception);
                }
            }
        }

    /*
     * Checks to see if there is an open attribute definition. If so, it writes the closing '>' that
     * marks the end of the attribute definition and leaves the writing of the next attribute definition
     * until an appropriate time.
     */

    private void checkCloseAttrDecl() throws SAXException
        {
        if (m_inOpenAttrDecl)
            {
            m_inOpenAttrDecl = false;
            m_lastAttrDeclName = null;
            try
                {
                m_writer.write('>');
                }
            catch (IOException ioexception)
                {
                throw new SAXException(ioexception);
                }
            }
        }

    //
    //----- Attributes -----
    //

    /*
     * The writer to output to
     */

    private final Writer m_writer;

    /*
     * The wrapper to the characters array
     */

    private final CharArraySequence m_sequence;

    /*
     * The last element definition name.
     */

    private String m_lastAttrDeclName;

    /*
     * A flag that tells us whether or not we are currently in open attribute definition.
     */

    private boolean m_inOpenAttrDecl;

    /*
     * A flag used to keep track of wether or not we are writing an internal DTD subset.
     */

    private boolean m_inInternalDecl;

    /*
     * A flag used to keep track of wether or not we are between startDTD and endDTD.
     */

    private boolean m_inDTD;

    /*
     * A flag used to keep track of wether or not we are writing CDATA section.
     */

    private boolean m_inCDATA;

    /*
     * A flag used to keep track of wether or not the last element was empty.
     */

    private boolean m_lastElementEmpty;

    /*
     * A flag used to keep track of wether or not <tt>startElement</tt> was called.
     */

    private boolean m_inOpenElement;

    /*
     * The maximum character value.
     */

    private int m_characterMax;

    /*
     * Buffer for namespace decls. XML sadly doesn't make much of a distiction between elements and attributes
     * is this case, which is unfortunate
     */
    private final Stack<String> m_namespaces;
    }
