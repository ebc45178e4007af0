package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Stack;
import com.drabenix.util.exception.ApplicationException;
import com.drabenix.util.io.NullOutputStream;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.XML;
import com.drabenix.util.xml.XMLEncoder;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * This class extends AbstractOutputSequence so that it can receive a sequence
 * of method calls from an event-based parser to reconstruct the XML text that
 * was parsed. The events get transformed into XML Text when their methods are
 * called.
 */
public class OutputSequenceSerializer
    extends
        AbstractOutputSequence
{
    // //////////////////////////////////////////////////////////////////////
    // //
    // Constants
    // //
    // //////////////////////////////////////////////////////////////////////
    private static final String XMLNS = "xmlns";

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Data Members
    // //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * All writing (and encoding with an OutputStreamWriter) is done using this
     * Writer.
     */
    protected Writer m_writer;

    /**
     * The underlying stream; binary data is written to it directly, after the
     * Writer has been flushed.
     */
    protected OutputStream m_outputStream;

    /**
     * As open tags are written, we store the prefix and name of the
     * name-spaced tag into a stack so we can write the close tags in reverse
     * order when needed.
     */
    protected Stack<CharArrayReference> m_stack;

    /**
     * When parts of a name such as attributes are provided in pieces (i.e.
     * streaming), this flag is set so we don't repeat the code for
     * writing what was written in the first part.
     */
    protected boolean m_streaming;

    /**
     * The number of elements currently open is tracked. If 0 it means that we
     * are currently outside of the scope of the root element. If -1 it means
     * that no root element has yet been seen.
     */
    protected int m_depth;

    /**
     * m_needGT needs to be true if a GT '>' is needed before more could be
     * written; otherwise a '/' needs to be written out before more can be
     * written out. This flag will be false for cases like the trivial node
     * <code>"<A />"</code>.
     */
    protected Boolean m_needGT;

    /**
     * Typed Values need white space between values.
     */
    private boolean m_storeSpacesForTypedValues;

    /**
     * Passed to the encoder only for text inside elements. It is false until setEncodeGTInText is
     * called.
     */
    private boolean m_encodeGTInText;

    /**
     * Decides whether comments and PIs are written, whether text outside the root is encoded, and
     * the form of empty elements.
     */
    private SerializationOptions m_serializationOptions;

    /**
     * Prefix and name of the last start tag written. closeElements uses them for the expanded
     * empty form "<E></E>".
     */
    private CharArrayReference m_prefix;
    private CharArrayReference m_name;

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Constructors
    // //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new instance and sets up the data members based on what is
     * passed in.
     * 
     * @param stream
     *            the output stream to write to
     * @param characterEncoding
     *            the character encoding (see java.io.OutputStreamWriter) to
     *            use when writing out XML
     * @throws UnsupportedEncodingException
     *             if the encoding is not recognized
     * @see java.io.OutputStreamWriter
     */
    public OutputSequenceSerializer(OutputStream stream, String characterEncoding) throws UnsupportedEncodingException
    {
        // The writer wraps the same stream that storeBinary writes to, so character and binary
        // output share one stream in call order.
        this(stream, new OutputStreamWriter(stream, characterEncoding));
    }

    /**
     * Constructs a new instance and sets up the data members based on what is
     * passed in.
     * 
     * @param stream
     *            the output stream to write to
     * @param characterEncoding
     *            the character encoding (see java.io.OutputStreamWriter) to
     *            use when writing out XML
     * @param outputSpacesForLists
     *            set this to true if spaces should be inserted between values
     *            when outputting TypedValues
     * @throws java.io.UnsupportedEncodingException
     *             if the encoding is not recognized
     * @see java.io.OutputStreamWriter
     */
    public OutputSequenceSerializer(OutputStream  stream,
                                    String        characterEncoding,
                                    boolean       outputSpacesForLists) throws UnsupportedEncodingException
    {
        this(stream, new OutputStreamWriter(stream, characterEncoding));

        m_serializationOptions       = SerializationOptions.DEFAULT;
        // Overrides the default of true set by the delegated constructor.
        m_storeSpacesForTypedValues  = outputSpacesForLists;
    }

    /**
     * Constructs a new instance and sets up the data members based on what is
     * passed in.
     * 
     * @param stream
     *            the output stream to write to
     * @param writer
     *            the writer to write the characters to if you already have one
     */
    public OutputSequenceSerializer(OutputStream stream, Writer writer)
    {
        m_outputStream             = stream;
        m_writer                   = writer;
        m_stack                    = new Stack<CharArrayReference>();
        m_streaming                = false;
        // Stays -1 until the first element is stored. closeElements returns it to -1 once all
        // elements are closed.
        m_depth                    = -1;
        // By default a space follows every typed value.
        m_storeSpacesForTypedValues = true;
        m_serializationOptions     = SerializationOptions.DEFAULT;
    }

    /**
     * Use this constructor if you need to specify certain serialization
     * options. The encoding is taken from the options.
     * 
     * @param stream
     *            the output stream to write to
     * @param options
     *            how to serialize to the output stream
     * @throws java.io.UnsupportedEncodingException
     *             if the encoding requested by the SerializationOptions is
     *             not recognized
     */
    public OutputSequenceSerializer(OutputStream stream, SerializationOptions options) throws UnsupportedEncodingException
    {
        // The writer is built with the encoding from the options. The options then replace the
        // default ones set by the delegated constructor.
        this(stream, options.getEncoding());
        m_serializationOptions = options;
    }

    /**
     * Use this constructor if you need to specify certain serialization
     * options and the Writer is pre-built. In this case, the OutputStream
     * will be a NullOutputStream since the Writer should already be
     * pre-configured with the Character encoding.
     * 
     * @param writer
     *            the writer to serialize to
     * @param options
     *            how to serialize
     */
    public OutputSequenceSerializer(Writer writer, SerializationOptions options)
    {
        // Binary data from storeBinary goes to this stream, not to the given writer.
        this(NullOutputStream.getInstance(), writer);
        m_serializationOptions = options;
    }

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Public Methods
    // //
    // /////////////////////////////////////////////////////////////////////////

    /*
     * @see AbstractOutputSequence#setComplete()
     */
    @Override
    public void setComplete() throws TLException
    {
        // Depth 0 finishes a pending start tag and closes every open element. The flush then
        // pushes the buffered characters out to the stream.
        closeElements(0, null);
        try
        {
            m_writer.flush();
        } catch (IOException e) {
            handleIOException(e);
        }

        // These hold only if every element was closed through the depth logic and the last
        // streamed item was stored with complete set.
        assert m_depth == -1 : "OutputSequenceSerializer::setComplete(): m_depth has not been reset.";
        assert m_stack.isEmpty() : "OutputSequenceSerializer::setComplete(): m_stack is not empty.";
        assert !m_streaming : "OutputSequenceSerializer::setComplete(): m_streaming is true.";
    }

    /*
     * @see AbstractOutputSequence#storeAttribute
     */
    @Override
    public void storeAttribute(int                  attribToken,
                               CharArrayReference   prefix,
                               QName                name,
                               CharArrayReference   value,
                               int                  depth,
                               TypeAnnotation       annotation,
                               AttributeMarkup      markup,
                               boolean              complete) throws TLException
    {
        try
        {
            // A depth of 0 after any element was opened closes every element, a pending start tag
            // included, so the attribute is written outside any tag. Attributes of an open element
            // must therefore come with a non-zero depth.
            if (depth == 0 && m_depth != -1)
            {
                closeElements(0, null);
            }

            if (markup != null)
            {
                char quoteType = markup.getQuoteType();

                // On continuation chunks (m_streaming true) only the next part of the value is
                // appended. The name and opening quote went out with the first chunk.
                if (!m_streaming)
                {
                    CharArrayReference beforeName   = markup.getWhiteSpaceBeforeName();
                    CharArrayReference beforeEquals = markup.getWhiteSpaceBeforeEquals();
                    CharArrayReference afterEquals  = markup.getWhiteSpaceAfterEquals();
    
                    write(m_writer, beforeName);
                    if (prefix != null)
                    {
                        write(m_writer, prefix);
                        m_writer.write(':');
                    }
                    CharArrayReference local = name.getLocalName();
                    write(m_writer, local);
                    write(m_writer, beforeEquals);
                    m_writer.write('=');
                    write(m_writer, afterEquals);
                    m_writer.write(quoteType);
                }
    
                // The encoder must match the delimiter, so that the value cannot end the attribute
                // early.
                if (quoteType == '"')
                {
                    XMLEncoder.encodeDoubleQuote(m_writer, value);
                } else {
                    XMLEncoder.encodeSingleQuote(m_writer, value);
                }
    
                if (complete)
                {
                    m_writer.write(quoteType);
                }
            }
            else
            {
                // No markup found so write using defaults...
                if (!m_streaming)
                {
                    m_writer.write(' ');
                    if (prefix != null)
                    {
                        write(m_writer, prefix);
                        m_writer.write(':');
                    }
                    write(m_writer, name.getLocalName());
                    m_writer.write('=');
                    m_writer.write('"');
                }
    
                XMLEncoder.encodeDoubleQuote(m_writer, value);
                if (complete)
                {
                    m_writer.write('"');
                }
            }
        } catch (IOException e) {
            handleIOException(e);
        }

        // The flag is shared by attributes, namespaces, CDATA, comments and PIs. One streamed item
        // must receive its complete chunk before another of these starts, or the next call is
        // taken as a continuation.
        m_streaming = !complete;
    }

    /*
     * @see AbstractOutputSequence#storeNamespace
     */
    @Override
    public void storeNamespace(int                nsToken,
                               CharArrayReference prefix,
                               CharArrayReference uri,
                               int                depth,
                               AttributeMarkup    markup,
                               boolean            complete) throws TLException
    {
        try
        {
            if (depth == 0 && m_depth != -1)
            {
                closeElements(0, null);
            }

            if (markup != null)
            {
                char quoteType = markup.getQuoteType();
                if (!m_streaming)
                {
                    write(m_writer, markup.getWhiteSpaceBeforeName());
                    m_writer.write(XMLNS);
                    // A null prefix gives the default namespace declaration xmlns="...". The
                    // prefix follows "xmlns:", unlike attributes, where it precedes the local
                    // name.
                    if (prefix != null)
                    {
                        m_writer.write(':');
                        write(m_writer, prefix);
                    }
    
                    write(m_writer, markup.getWhiteSpaceBeforeEquals());
                    m_writer.write('=');
                    write(m_writer, markup.getWhiteSpaceAfterEquals());
                    m_writer.write(quoteType);
                }
                
                // The "uri" is really the namespace value so it should have the
                // double and/or single quotes encoded
                if (quoteType == '"')
                {
                    XMLEncoder.encodeDoubleQuote(m_writer, uri);
                } else {
                    XMLEncoder.encodeSingleQuote(m_writer, uri);
                }
    
                if (complete)
                {
                    m_writer.write(quoteType);
                }
            } else {
                if (!m_streaming)
                {
                    m_writer.write(' ');
                    m_writer.write(XMLNS);
                    if (prefix != null)
                    {
                        m_writer.write(':');
                        write(m_writer, prefix);
                    }
                    m_writer.write('=');
                    m_writer.write('"');
                }
    
                XMLEncoder.encodeDoubleQuote(m_writer, uri);
    
                if (complete)
                {
                    m_writer.write('"');
                }
            }
        } catch (IOException e) {
            handleIOException(e);
        }

        m_streaming = !complete;
    }

    /*
     * @see AbstractOutputSequence#storeBinary
     */
    @Override
    public void storeBinary(int                 attribToken,
                            CharArrayReference  qName,
                            byte[]              value,
                            int                 off,
                            int                 len,
                            int                 depth,
                            boolean             complete) throws TLException
    {
        // m_streaming is left unchanged and complete is not used, since each call writes its bytes
        // at once.
        closeElements(depth, null);
        
        try 
        {
            // Characters still buffered in the writer must reach the stream before the raw bytes.
            // Otherwise the bytes would land ahead of markup already stored.
            m_writer.flush();
            m_outputStream.write(value, off, len); 
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    @Override
    public void storeCData(int attribToken, CharArrayReference data, int depth, boolean complete) throws TLException
    {
        closeElements(depth, null);

        try
        {
            if (!m_streaming)
            {
                write(m_writer, XML.CDATA_OPENER);
            }

            XMLEncoder.encodeCDATASection(m_writer, data);

            if (complete)
            {
                write(m_writer, XML.CDATA_CLOSER);
            }
        } catch (IOException e) {
            handleIOException(e);
        }

        m_streaming = !complete;
    }

    /*
     * @see AbstractOutputSequence#storeComment
     */
    @Override
    public void storeComment(int attribToken, CharArrayReference data, int depth, boolean complete) throws TLException
    {
        closeElements(depth, null);

        // closeElements runs even when comments are dropped, so a pending start tag is still
        // finished. A dropped comment leaves m_streaming alone.
        if (m_serializationOptions.m_includeComments)
        {
            try
            {
                if (!m_streaming)
                {
                    write(m_writer, XML.COMMENT_OPENER);
                }

                XMLEncoder.encodeComment(m_writer, data);

                if (complete)
                {
                    write(m_writer, XML.COMMENT_CLOSER);
                }
            } catch (IOException e) {
                handleIOException(e);
            }

            m_streaming = !complete;
        }
    }

    /*
     * @see AbstractOutputSequence#storeElement
     */
    @Override
    public void storeElement(int                    attribToken,
                             CharArrayReference     prefix,
                             QName                  name,
                             int                    depth,
                             ElementAnnotation      annotation,
                             boolean                complete) throws TLException
    {
        // A complete element passes FALSE for needGT so it is later closed as
        // "<X/>" or "<X></X>"; otherwise TRUE so only the '>' is written.
        closeElements(depth, complete ? Boolean.FALSE : Boolean.TRUE);

        // A new element may be at most one level deeper than the deepest open one. Since m_depth
        // starts at -1, the first element must have depth 0 or less.
        assert m_depth + 1 >= depth : "OutputSequenceSerializer::storeElement - " + name.toString() + " has no parent.";
        m_depth = depth;

        try
        {
            m_writer.write('<');
            if (prefix != null)
            {
                write(m_writer, prefix);
                m_writer.write(':');
            }
            m_prefix = prefix;
            m_name   = name.getLocalName();
            write(m_writer, m_name);
            // Two entries are pushed for every element, prefix then name. A complete element
            // pushes two nulls, so no close tag is written when it is popped; its ending comes
            // from the FALSE passed to closeElements.
            m_stack.push(complete ? (CharArrayReference) null :
                                    (m_prefix == null ? m_prefix : m_prefix.copy(false)));
            m_stack.push(complete ? (CharArrayReference) null : m_name);
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storeElement
     */
    @Override
    public void storeElement(int                    attribToken,
                             CharArrayReference     prefix,
                             QName                  name,
                             int                    depth,
                             ElementAnnotation      annotation,
                             Attributes             atts,
                             boolean                complete) throws TLException
    {
        // We can't signal if an empty should be "<X />" or "<X></X>" until
        // we are done with the Attributes.
        closeElements(depth, complete ? Boolean.FALSE : Boolean.TRUE);

        assert m_depth + 1 >= depth : "OutputSequenceSerializer::storeElement - " + name.toString() + " has no parent.";
        m_depth = depth;

        try
        {
            m_writer.write('<');
            if (prefix != null)
            {
                write(m_writer, prefix);
                m_writer.write(':');
            }
            m_prefix = prefix;
            m_name   = name.getLocalName();
            write(m_writer, m_name);
            m_stack.push(complete ? (CharArrayReference) null :
                                    (m_prefix == null ? m_prefix : m_prefix.copy(false)));
            m_stack.push(complete ? (CharArrayReference) null : m_name);
            // Attributes are written through this serializer's own store methods while the start
            // tag is still unfinished. The token after the element's own is passed on.
            atts.store(this, attribToken + 1);
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storePI
     */
    @Override
    public void storePI(int                  attribToken,
                        CharArrayReference   target,
                        CharArrayReference   data,
                        int                  depth,
                        CharArrayReference   markup,
                        boolean              complete) throws TLException
    {
        closeElements(depth, null);

        // As with comments, tags are closed even when processing instructions are dropped, and
        // m_streaming is then left alone.
        if (m_serializationOptions.m_includeProcessingInstructions)
        {
            try
            {
                if (!m_streaming)
                {
                    // Markup is required only with the first chunk. It is written verbatim between
                    // the target and the data.
                    assert markup != null : "OutputSequenceSerializer::storePI(): markup is null.";
                    write(m_writer, XML.PI_OPENER);
                    write(m_writer, target);
                    write(m_writer, markup);
                }

                XMLEncoder.encodeProcessingInstruction(m_writer, data);

                if (complete)
                {
                    write(m_writer, XML.PI_CLOSER);
                }
            } catch (IOException e) {
                handleIOException(e);
            }

            m_streaming = !complete;
        }
    }

    /*
     * @see AbstractOutputSequence#storeText
     */
    @Override
    public void storeText(int attribToken, CharArrayReference value, int depth, boolean complete) throws TLException
    {
        assert value != null;

        closeElements(depth, null);

        try
        {
            // Text outside the root element is written as is unless the
            // options ask for it to be encoded; text inside elements is
            // always encoded.
            if ((depth <= 0) && (!m_serializationOptions.isRootTextEncoded()))
                write(m_writer, value);
            else
                XMLEncoder.encodeXMLValue(m_writer, value, m_encodeGTInText);
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storeWhiteSpace
     */
    @Override
    public void storeWhiteSpace(int                 attribToken,
                                CharArrayReference  whitespace,
                                int                 depth,
                                boolean             complete) throws TLException
    {
        closeElements(depth, null);
        try
        {
            // Whitespace is written without any encoding.
            write(m_writer, whitespace);
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storeXMLDeclaration
     */
    @Override
    public void storeXMLDeclaration(int                 attribToken,
                                    CharArrayReference  version,
                                    CharArrayReference  encoding,
                                    CharArrayReference  standalone,
                                    CharArrayReference  markup) throws TLException
    {
        try
        {
            // Given markup is written verbatim, and the version, encoding and standalone arguments
            // are then not used.
            if (markup != null)
            {
                write(m_writer, markup);
            }
            else
            {
                // XMLDECL_START ends in a space, so "version" follows it directly, as in <?xml
                // version="1.0"?>.
                write(m_writer, XMLDECL_START);

                assert version != null : "OutputSequenceSerializer::storeXMLDeclaration(): version is null.";
                write(m_writer, XMLDECL_VERSION);
                m_writer.write('=');
                m_writer.write('"');
                write(m_writer, version);
                m_writer.write('"');

                if (encoding != null)
                {
                    m_writer.write(' ');
                    write(m_writer, XMLDECL_ENCODING);
                    m_writer.write('=');
                    m_writer.write('"');
                    write(m_writer, encoding);
                    m_writer.write('"');
                }

                if (standalone != null)
                {
                    m_writer.write(' ');
                    write(m_writer, XMLDECL_SA);
                    m_writer.write('=');
                    m_writer.write('"');
                    write(m_writer, standalone);
                    m_writer.write('"');
                }
                write(m_writer, XMLDECL_END);
            }
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storeDocTypeDeclaration
     */
    @Override
    public void storeDocTypeDeclaration(int                 attribToken,
                                        CharArrayReference  name,
                                        CharArrayReference  externalId,
                                        CharArrayReference  internalSubset,
                                        DocTypeMarkup       markup,
                                        boolean             complete) throws TLException
    {
        try
        {
            if (markup != null)
            {
                // With markup the original whitespace is reproduced, so no space is added after
                // "<!DOCTYPE". The other branch uses single spaces instead.
                m_writer.write("<!DOCTYPE");

                write(m_writer, markup.getWhiteSpaceBeforeName());

                write(m_writer, name);

                write(m_writer, markup.getWhiteSpaceBeforeExternalId());

                if (externalId != null)
                {
                    write(m_writer, externalId);
                }

                write(m_writer, markup.getWhiteSpaceBeforeMarkup());

                if (internalSubset != null)
                {
                    m_writer.write('[');
                    write(m_writer, internalSubset);
                    m_writer.write(']');
                }

                write(m_writer, markup.getWhiteSpaceBeforeClosingtag());

                m_writer.write('>');
            } else {
                m_writer.write("<!DOCTYPE");

                m_writer.write(' ');

                write(m_writer, name);

                if (externalId != null)
                {
                    m_writer.write(' ');
                    write(m_writer, externalId);
                }

                if (internalSubset != null)
                {
                    m_writer.write(' ');
                    m_writer.write('[');
                    write(m_writer, internalSubset);
                    m_writer.write(']');
                }

                m_writer.write('>');
            }
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /*
     * @see AbstractOutputSequence#storeTypedValue(TypedValue)
     */
    @Override
    public void storeTypedValue(TypedValue value) throws TLException
    {
        // Close all open elements before writing the value
        closeElements(0, null);

        try
        {
            write(m_writer, value);
            // The space is written after every value, the last one included, e.g. "1 2 3 ".
            if (m_storeSpacesForTypedValues)
                m_writer.write(' ');
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Public Helper Methods
    // //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Flushes the data in the encoded 'writer' to the output stream.
     * 
     * @throws TLException
     *             if any io exception occurs
     */
    public final void flush() throws TLException
    {
        try
        {
            m_writer.flush();
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /**
     * Convenience constructor which creates a UTF-8 Encoded Output Sequence
     * Serializer.
     * 
     * @param out
     *            the OutputStream to write to
     * @return a new OutputSequenceSerializer which writes out UTF-8 encoded
     *         XML
     */
    public static OutputSequenceSerializer newInstanceUTF8(OutputStream out)
    {
        OutputSequenceSerializer ss = null;
        try
        {
            // Every Java platform must support UTF-8, so this exception is not expected. ss would
            // stay null only in that case.
            ss = new OutputSequenceSerializer(out, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            assert false;
        }
        return ss;
    }

    /**
     * Convenience constructor which creates a UTF-8 Encoded Output Sequence
     * Serializer.
     * 
     * @param out
     *            the OutputStream to write to
     * @param inlineEmpty
     *            specifies whether an empty element should be serialized
     *            expanded as <tag></tag> instead of <tag/>
     * @return a new OutputSequenceSerializer which writes out UTF-8 encoded
     *         XML
     * @see SerializationOptions
     */
    public static OutputSequenceSerializer newInstanceUTF8(OutputStream out, boolean inlineEmpty)
    {
        OutputSequenceSerializer ss = newInstanceUTF8(out);
        // The flag is set on the options object this serializer holds.
        ss.setIsEmptyExpanded(inlineEmpty);
        return ss;
    }

    /**
     * Set whether an empty element should be serialized expanded.
     * 
     * NOTE: this will have no effect if the <element> would have any content
     * (eg. a child element, or a text node).
     * 
     * @param value
     *            true if an empty element should be serialized as
     *            <tag></tag> instead of the inline form <tag/>
     */
    public void setIsEmptyExpanded(boolean value)
    {
        // The shared default options are copied first, so later serializers keep the default.
        if (m_serializationOptions == SerializationOptions.DEFAULT)
            m_serializationOptions = new SerializationOptions(null, value, SerializationOptions.DEFAULT.isRootTextEncoded());
        else
            m_serializationOptions.setIsEmptyExpanded(value);
    }
    
    /** Set whether '>' should be encoded in PCDATA context.
     * 
     * @param	value passed on to the encoder when text inside elements
     * 					 is written
     */
    public void setEncodeGTInText(boolean value)
    {
    	m_encodeGTInText = value;
    }

    /**
     * Continue writing to the newly passed in OutputStream using the newly
     * passed encoding. Data still buffered in the old writer is not flushed.
     * 
     * @param stream
     *            the output stream to use for the remainder of this
     *            serializer's life
     * @param characterEncoding
     *            the character encoding for translating character data into
     *            raw bytes
     * @throws java.io.UnsupportedEncodingException
     *             if the character encoding (such as UTF-8) is not
     *             recognized
     */
    public final void retarget(OutputStream stream, String characterEncoding) throws UnsupportedEncodingException
    {
        // Open elements, depth and the pending tag state are kept, so close tags for elements
        // opened earlier go to the new stream.
        m_outputStream = stream;
        m_writer      = new OutputStreamWriter(stream, characterEncoding);
    }

    /**
     * Inform the serializer that, after storing each Typed Value, it should
     * not add a space afterwards.   By default, after writing out a typed
     * value (list or scalar) to text there is a space after each result.
     * Use this method if you want no space.  <b>WARNING: </b> Call this method
     * before calling storeTypedValue(...), otherwise the space may already
     * have been written out!
     */
    public final OutputSequenceSerializer noSpacesBetweenResults()
    {
        // The flag is read on every storeTypedValue call, so values already stored keep their
        // space.
        m_storeSpacesForTypedValues = false;
        
        return this;
    }

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Protected Methods
    // //
    // /////////////////////////////////////////////////////////////////////////

    protected void handleIOException(IOException ioe) throws TLException
    {
        // The IOException is kept as the cause. Callers carry on after this call, so an override
        // that returns normally lets the method continue, and update m_streaming, as if the write
        // had succeeded.
        throw new ApplicationException(ioe.getMessage(), ioe);
    }

    // /////////////////////////////////////////////////////////////////////////
    // //
    // Internal Methods
    // //
    // /////////////////////////////////////////////////////////////////////////

    protected void closeElements(int depth, Boolean needGT) throws TLException
    {
        try
        {
            // A null m_needGT means no start tag is waiting to be finished. TRUE or FALSE means
            // the last start tag written still lacks its ending, so attributes may still be
            // appended to it.
            if (m_needGT != null)
            {
                if (m_needGT)
                {
                    m_writer.write('>');
                }
                // An empty element is written either expanded as <E1></E1>
                // or inline as <E1/>, depending on the
                // m_serializationOptions.isEmptyExpanded() flag.
                else if (m_serializationOptions.isEmptyExpanded())
                {
                    // The expanded form reuses m_prefix and m_name. These always belong to the
                    // pending tag, because any later start tag would have finished this one first.
                    // For prefix "p" and name "E" this writes "></p:E>".
                    m_writer.write('>');

                    m_writer.write('<');
                    m_writer.write('/');
                    if (m_prefix != null)
                    {
                        write(m_writer, m_prefix);
                        m_writer.write(':');
                    }
                    write(m_writer, m_name);
                    m_writer.write('>');
                }
                else
                {
                    // Written right after the name and any attributes, giving "<E/>" or "<E
                    // a="1"/>".
                    m_writer.write('/');
                    m_writer.write('>');
                }
            }
            // The previous pending tag must be finished before this is replaced. The value passed
            // in describes the start tag the caller is about to write, or null when none follows.
            m_needGT = needGT;

            // With m_depth at -1 no element is open, so there is nothing to pop.
            if (m_depth >= 0)
            {
                // Closes every open element at or below the new item's depth. With A, B and C open
                // at depths 0, 1 and 2 (m_depth 2), a new element at depth 1 writes "</C></B>" and
                // leaves m_depth at 0 before storeElement sets it to 1.
                while (!m_stack.isEmpty() && (depth <= m_depth))
                {
                    // Entries come off in reverse of the push order in storeElement: name first,
                    // then prefix.
                    CharArrayReference name = m_stack.pop();
                    CharArrayReference prefix = m_stack.pop();

                    // A null name comes from an element stored as complete. Its tag was already
                    // ended above, so only the depth is unwound here.
                    if (name != null)
                    {
                        m_writer.write('<');
                        m_writer.write('/');
                        if (prefix != null)
                        {
                            write(m_writer, prefix);
                            m_writer.write(':');
                        }
                        write(m_writer, name);
                        m_writer.write('>');
                    }
                    // Each popped pair lowers the depth by one, null pairs included. The stack
                    // therefore always holds two entries per open element, 2 * (m_depth + 1) in
                    // all.
                    m_depth--;
                }
            }
        } catch (IOException ioe) {
            handleIOException(ioe);
        }
    }

    private static void write(Writer writer, CharArrayReference value) throws IOException
    {
        // Only the slice from the offset for the given length is written, not the whole backing
        // array.
        writer.write(value.getArray(), value.getOffset(), value.getLength());
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // Constants for writing XML Declarations
    // //
    // //////////////////////////////////////////////////////////////////////
    private static final CharArrayReference XMLDECL_START    = new CharString("<?xml ");
    private static final CharArrayReference XMLDECL_VERSION  = new CharString("version");
    private static final CharArrayReference XMLDECL_ENCODING = new CharString("encoding");
    private static final CharArrayReference XMLDECL_SA       = new CharString("standalone");
    private static final CharArrayReference XMLDECL_END      = new CharString("?>");
}
