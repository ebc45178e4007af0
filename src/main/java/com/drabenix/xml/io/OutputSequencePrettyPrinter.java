package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.exception.ApplicationException;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.util.xml.XML;
import com.drabenix.util.xml.XMLEncoder;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * <p>Title: OutputSequencePrettyPrinter class</p>
 * <p>Description: OutputSequence implementation for OutputSequence containing XML events. This implementation pretty-prints the output to an output stream. Note that
 *                 the pretty-printer does not work properly for inputs containing significant whitespace.</p>
 *
 */
public class OutputSequencePrettyPrinter extends AbstractOutputSequence
{

  /**
   * Raw stream under m_writer; storeBinary writes to it directly.
   */
  protected OutputStream m_outputStream;
  
  /** output writer */
  protected Writer m_writer;
  
  /** element stack to track open elements */
  protected Stack<CharArrayReference> m_stack;
  
  /** flag to indicate that we are streaming attributes / namespaces */
  protected boolean m_streaming;
  
  /** current element depth */
  protected int m_depth;
  
  /** tri-state flag indicating whether last start element needs a closing bracket */
  protected Boolean m_needGT;

	/** type of the previous event during prettyprinting of an xml document */	
	protected int m_previous;

  /** xmlns constant */
  private final static char[] XMLNS = "xmlns".toCharArray();

  /** tab constant */
  private final static char[] TAB = "    ".toCharArray();
  
  /** line.separator system prop */
  private final static char[] LINE_SEPARATOR = System.getProperty("line.separator").toCharArray();

  /**
   * constructor
   * @param os OutputStream Where to write the outputsequence
   */
  public OutputSequencePrettyPrinter(OutputStream os, String encoding) throws UnsupportedEncodingException
  {
    // The writer and the raw stream share os. Text goes through the writer, and binary data goes
    // straight to os. An unknown encoding name raises UnsupportedEncodingException here.
    this(os, new OutputStreamWriter(os, encoding));
  }

  /**
   * constructor
   * @param os OutputStream Where to write the outputsequence
   */
  public OutputSequencePrettyPrinter(OutputStream os, Writer writer)
  {
    m_outputStream = os;
    m_writer = writer;
    m_stack = new Stack<CharArrayReference>();
    m_streaming = false;
    
    // -1 indicates that no characters have yet been written to the outputstream
    m_depth = -1;
  }

  /**
   * {@inheritDoc}
   */
  public void notify(Priority priority, TLException exception)throws TLException
  {
    // Notifications are ignored.
    return;
  }

  /**
   * {@inheritDoc}
   */
  public final QNameTable getNameTable()
  {
    // No name table is kept, so callers get null.
    return null;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeDocument(com.drabenix.util.CharArrayReference, com.drabenix.xml.io.PropertyAccessor)
   */
  public void storeDocument(CharArrayReference uri, PropertyAccessor properties) throws TLException
  {
    // close all open elements
    closeElements(0, null, 9);
  }

  /**
   * Flushes the output stream.
   * @see com.drabenix.xml.io.AbstractOutputSequence#setComplete()
   */
  public void setComplete()throws TLException 
  {
    // Ends every open element and writes any pending bracket before the flush.
    closeElements(0, null, 1);
    try
    {
      m_writer.flush();
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    // reset depth
    m_depth = -1;
    // Closing at depth 0 should have emptied the stack, and the last event should have been a
    // final chunk.
    assert(m_stack.isEmpty()) : "OutputSequencePrettyPrinter::setComplete(): m_stack is not empty.";
    assert(!m_streaming) : "OutputSequencePrettyPrinter::setComplete(): m_streaming is true.";
  }  

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeAttribute(int, com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, com.drabenix.util.CharArrayReference, int, com.drabenix.validation.TypeAnnotation, com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
   */
  public void storeAttribute(int index, CharArrayReference docId, QName q, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isChanks) throws TLException
  {
    // An attribute at depth 0 ends every open element first. At m_depth -1 there is nothing to
    // end.
    if(depth == 0 && m_depth != -1)
    {
      closeElements(0, null, 2);
    }

    try
    {
      if(markup != null)
      {
        // The quote also selects the encoder, so it applies to continuation chunks as well.
        char quoteType = markup.getQuoteType();
  
        if(!m_streaming)
        {
          CharArrayReference whiteSpaceBeforeName = markup.getWhiteSpaceBeforeName();
          CharArrayReference whiteSpaceBeforeEquals = markup.getWhiteSpaceBeforeEquals();
          CharArrayReference whiteSpaceAfterEquals = markup.getWhiteSpaceAfterEquals();
  
          // print whitespace before name
          m_writer.write(whiteSpaceBeforeName.getArray(), whiteSpaceBeforeName.getOffset(), whiteSpaceBeforeName.getLength());
          
          // print prefix
          if(docId != null)
          {
            m_writer.write(docId.getArray(), docId.getOffset(), docId.getLength());
            m_writer.write(':');
          }
          
          // print localname
          CharArrayReference localName = q.getLocalName();
          m_writer.write(localName.getArray(), localName.getOffset(), localName.getLength());
      
          // print whitespace before '=' sign
          m_writer.write(whiteSpaceBeforeEquals.getArray(), whiteSpaceBeforeEquals.getOffset(), whiteSpaceBeforeEquals.getLength());
          // print '=' sign
          m_writer.write('=');
          // print whitespace after '=' sign
          m_writer.write(whiteSpaceAfterEquals.getArray(), whiteSpaceAfterEquals.getOffset(), whiteSpaceAfterEquals.getLength());
          m_writer.write(quoteType);
        }
  
        // print atributevalue
        if(quoteType == '"')
        {
          XMLEncoder.encodeDoubleQuote(m_writer, value);
        }
        else
        {
          XMLEncoder.encodeSingleQuote(m_writer, value);
        }
  
        // close quote
        if(isChanks)
        {
          m_writer.write(quoteType);
        }
      }
      else
      {
        // no markup obj: construct new attribute
        if(!m_streaming)
        {
          m_writer.write(' ');
          
          if(docId != null)
          {
            m_writer.write(docId.getArray(), docId.getOffset(), docId.getLength());
            m_writer.write(':');
          }
          
          CharArrayReference localName = q.getLocalName();
          m_writer.write(localName.getArray(), localName.getOffset(), localName.getLength());
          
          m_writer.write('=');
          m_writer.write('\"');
        }
        XMLEncoder.encodeDoubleQuote(m_writer, value);
        if(isChanks)
        {
          m_writer.write('\"');
        }
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    // isChanks true marks the last chunk. While it is false, later calls append to the same value
    // and skip the name and opening quote. The other store methods follow the same rule.
    m_streaming = !isChanks;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeNamespace(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, int, com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
   */
  public void storeNamespace(int index, CharArrayReference prefix, CharArrayReference URI, int depth, AttributeMarkup markup, boolean isChanks) throws TLException
  {
    // Same depth 0 rule as storeAttribute.
    if(depth == 0 && m_depth != -1)
    {
      closeElements(0, null, 13);
    }
    try
    {
      if(markup != null)
      {
        char quoteType = markup.getQuoteType();
  
        if(!m_streaming)
        {
          CharArrayReference whiteSpaceBeforeName = markup.getWhiteSpaceBeforeName();
          CharArrayReference whiteSpaceBeforeEquals = markup.getWhiteSpaceBeforeEquals();
          CharArrayReference whiteSpaceAfterEquals = markup.getWhiteSpaceAfterEquals();
  
          // print whitespace before namespace
          m_writer.write(whiteSpaceBeforeName.getArray(), whiteSpaceBeforeName.getOffset(), whiteSpaceBeforeName.getLength());

          // print the string 'xmlns'
          m_writer.write(XMLNS);
          
          // print prefix
          if(prefix != null)
          {
            m_writer.write(':');
            m_writer.write(prefix.getArray(), prefix.getOffset(), prefix.getLength());
          }
      
          // print whitespace before '=' sign
          m_writer.write(whiteSpaceBeforeEquals.getArray(), whiteSpaceBeforeEquals.getOffset(), whiteSpaceBeforeEquals.getLength());
          // print '=' sign
          m_writer.write('=');
          // print whitespace after '=' sign
          m_writer.write(whiteSpaceAfterEquals.getArray(), whiteSpaceAfterEquals.getOffset(), whiteSpaceAfterEquals.getLength());
          m_writer.write(quoteType);
        }
  
        // print value
        if(quoteType == '"')
        {
          XMLEncoder.encodeDoubleQuote(m_writer, URI);
        }
        else
        {
          XMLEncoder.encodeSingleQuote(m_writer, URI);
        }
  
        // close quote
        if(isChanks)
        {
          m_writer.write(quoteType);
        }
      }
      else
      {
        // no markup obj: construct new attribute
        if(!m_streaming)
        {
          m_writer.write(' ');
          m_writer.write(XMLNS);
  
          if(prefix != null)
          {
            m_writer.write(':');
            m_writer.write(prefix.getArray(), prefix.getOffset(), prefix.getLength());
          }
        
          m_writer.write('=');
          m_writer.write('\"');
        }
  
        XMLEncoder.encodeDoubleQuote(m_writer, URI);
  
        if(isChanks)
        {
          m_writer.write('\"');
        }
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    m_streaming = !isChanks;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeBinary(int, com.drabenix.util.CharArrayReference, byte[], int, int, int, boolean)
   */
  public void storeBinary(int index, CharArrayReference contentIdentifier,byte[] array, int begin, int end, int depth,boolean isChanks)throws TLException
  {
    closeElements(depth, null, 18);
    try
    {
      // Buffered characters must reach the stream before the raw bytes, which bypass the writer.
      m_writer.flush();
      m_outputStream.write(array, begin, end);
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeCData(int, com.drabenix.util.CharArrayReference, int, boolean)
   */
  public void storeCData(int index, CharArrayReference cdata, int depth, boolean isChanks) throws TLException
  {
    closeElements(depth, null, 4);
    try
    {
      if(!m_streaming)
      {
        m_writer.write(XML.CDATA_OPENER.getArray(), XML.CDATA_OPENER.getOffset(), XML.CDATA_OPENER.getLength());
      }
      XMLEncoder.encodeCDATASection(m_writer, cdata);
      if(isChanks)
      {
        m_writer.write(XML.CDATA_CLOSER.getArray(), XML.CDATA_CLOSER.getOffset(), XML.CDATA_CLOSER.getLength());
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    m_streaming = !isChanks;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)
   */
  public void storeComment(int index, CharArrayReference comment, int depth, boolean isChanks) throws TLException
  {
    closeElements(depth, null, 8);
    try
    {
      // A comment gets its own indented line only when it is deeper than the last element; later
      // chunks continue the same comment.
      if(!m_streaming && depth > m_depth && m_depth != -1)
      {
        m_writer.write(LINE_SEPARATOR);
        for(int i = 0; i < depth; i++)
        {
          m_writer.write(TAB);
        }
      }

      if(!m_streaming)
      {
        m_writer.write(XML.COMMENT_OPENER.getArray(), XML.COMMENT_OPENER.getOffset(), XML.COMMENT_OPENER.getLength());
      }
      XMLEncoder.encodeCDATASection(m_writer, comment);
      if(isChanks)
      {
        m_writer.write(XML.COMMENT_CLOSER.getArray(), XML.COMMENT_CLOSER.getOffset(), XML.COMMENT_CLOSER.getLength());
      }
      
      // At top level a line break follows the comment, after its last chunk.
      if(isChanks && depth < 1)
      {
        m_writer.write(LINE_SEPARATOR);
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    m_streaming = !isChanks;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeElement(int, com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, int, com.drabenix.validation.ElementAnnotation, boolean)
   */
  public void storeElement(int index, CharArrayReference docId, QName q, int depth, ElementAnnotation annotation, boolean isClosed) throws TLException
  {
    // Closing must run before m_depth is updated, because it compares the new depth against the
    // previous element's depth.
    closeElements(depth, isClosed ? Boolean.FALSE : Boolean.TRUE, 1);
    try
    {
      // starttags start on a newline
      if(depth > m_depth && m_depth != -1)
      {
        // Only an element deeper than m_depth gets a line break and depth tabs. A sibling also
        // qualifies because closing its predecessor lowered m_depth. A root at depth 0 gets no
        // leading break, whether m_depth is -1 or 0.
        m_writer.write(LINE_SEPARATOR);
        for(int i = 0; i < depth; i++)
        {
          m_writer.write(TAB);
        }
      }
      m_depth = depth;
      m_writer.write('<');

      // print prefix
      if(docId != null)
      {
        m_writer.write(docId.getArray(), docId.getOffset(), docId.getLength());
        m_writer.write(':');
      }

      // print localname
      CharArrayReference localname = q.getLocalName();
      m_writer.write(localname.getArray(), localname.getOffset(), localname.getLength());
      // The stack always holds two entries per element, prefix below localname, so closeElements
      // can pop in pairs. An empty element pushes two nulls, so it still counts toward depth but
      // gets no end tag. A missing prefix is also stored as null.
      m_stack.push(isClosed ? null : (docId == null ? null : docId.copy(true)));
      m_stack.push(isClosed ? null : localname.copy(true));
      
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storePI(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, int, com.drabenix.util.CharArrayReference, boolean)
   */
  public void storePI(int index, CharArrayReference target, CharArrayReference data, int depth, CharArrayReference markup, boolean isChanks) throws TLException
  {
    assert(markup != null) : "OutputSequencePrettyPrinter::storePI: markup is null.";
    closeElements(depth, null, 7);
    try
    {
      if(!m_streaming)
      {
        m_writer.write(XML.PI_OPENER.getArray(), XML.PI_OPENER.getOffset(), XML.PI_OPENER.getLength());
        m_writer.write(target.getArray(), target.getOffset(), target.getLength());
        // The markup is written as given between target and data, which is why it must not be
        // null.
        m_writer.write(markup.getArray(), markup.getOffset(), markup.getLength());
      }
      XMLEncoder.encodeProcessingInstruction(m_writer, data);
      if(isChanks)
      {
        m_writer.write(XML.PI_CLOSER.getArray(), XML.PI_CLOSER.getOffset(), XML.PI_CLOSER.getLength());
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    m_streaming = !isChanks;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)
   */
  public void storeText(int index, CharArrayReference text, int depth, boolean isChanks) throws TLException
  {
    // Empty text writes nothing, but a final chunk still ends the chunk state below.
    if(text.length() != 0)
    {
      boolean newlineDetected = (Strings.indexOf(text, "\r") != -1 || Strings.indexOf(text, "\n") != -1);
      
      // trimmed copy, used to detect whitespace-only text
      CharArrayReference trimmed = Strings.trim(text);

      // we have text that is not just whitespace, or whitespace without a line break
      if(trimmed.length() != 0 || !newlineDetected)
      {
        // Only close up elements if we are not in the middle of chunked text
        if(!m_streaming)
        {
          // A continuation chunk skips closing, because the first chunk of the same text already
          // did it.
          closeElements(depth, null, 3);
        }
        try
        {
          // Whitespace without a line break collapses to one space. Whitespace containing '\r' or
          // '\n' never reaches here, because the printer's own indentation replaces it.
          if(trimmed.length() == 0)
          {
            m_writer.write(' ');
          }
          else
          {
            XMLEncoder.encodeXMLValue(m_writer, text, false);
          }
        }
        catch(IOException e)
        {
          handleIOException(e);
        }
        m_streaming = !isChanks;
      }
    }
    if(isChanks)
    {
      m_streaming = false;
    }
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeXMLDeclaration(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference)
   */
  public void storeXMLDeclaration(int index, CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone, CharArrayReference markup)throws TLException
  {
    try
    {
      if(markup != null)
      {
        m_writer.write(markup.getArray(), markup.getOffset(), markup.getLength());
      }
      else
      {
        m_writer.write("<?xml");
        if(version != null)
          m_writer.write(" version=" + "\"" + version + "\"");
        if(encoding != null)
          m_writer.write(" encoding=" + "\"" + encoding + "\"");
        if(standalone != null)
          m_writer.write(" standalone=" + "\"" + standalone + "\"");
        m_writer.write("?>");
        m_writer.write("\n");
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }

    // Marks output as started, so closeElements no longer returns early. A root at depth 0 still
    // gets no leading line break.
    m_depth = 0;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeDocTypeDeclaration(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.xml.parser.markup.DocTypeMarkup, boolean)
   */
  public void storeDocTypeDeclaration(int index, CharArrayReference NAME, CharArrayReference ExtId, CharArrayReference internalSubSet, DocTypeMarkup markup, boolean isChanks)throws TLException
  {
    try
    {
      // NAME and ExtId are written in both branches and must not be null; internalSubSet may be
      // null.
      if(markup != null)
      {
        CharArrayReference whiteSpaceBeforeName = markup.getWhiteSpaceBeforeName();
        CharArrayReference whiteSpaceBeforeMarkup = markup.getWhiteSpaceBeforeMarkup();
        CharArrayReference whiteSpaceBeforeExternalId = markup.getWhiteSpaceBeforeExternalId();
        CharArrayReference whiteSpaceBeforeClosingtag = markup.getWhiteSpaceBeforeClosingtag();

        m_writer.write("<!DOCTYPE");

        // write name and preceding ws
        m_writer.write(whiteSpaceBeforeName.getArray(), whiteSpaceBeforeName.getOffset(), whiteSpaceBeforeName.getLength());
        m_writer.write(NAME.getArray(), NAME.getOffset(), NAME.getLength());

        // write ExtId and preceding ws
        m_writer.write(whiteSpaceBeforeExternalId.getArray(), whiteSpaceBeforeExternalId.getOffset(), whiteSpaceBeforeExternalId.getLength());
        m_writer.write(ExtId.getArray(), ExtId.getOffset(), ExtId.getLength());

        // write whitespace before '[' or '>'
        m_writer.write(whiteSpaceBeforeMarkup.getArray(), whiteSpaceBeforeMarkup.getOffset(), whiteSpaceBeforeMarkup.getLength());

        // write internal subset
        if(internalSubSet != null)
        {
          m_writer.write('[');
          m_writer.write(internalSubSet.getArray(), internalSubSet.getOffset(), internalSubSet.getLength());
          m_writer.write(']');
        }

        // write whitespace before '>' and '>' itself
        m_writer.write(whiteSpaceBeforeClosingtag.getArray(), whiteSpaceBeforeClosingtag.getOffset(), whiteSpaceBeforeClosingtag.getLength());
        m_writer.write('>');
      }
      else
      {
        m_writer.write("<!DOCTYPE");
        m_writer.write(' ');
        m_writer.write(NAME.getArray(), NAME.getOffset(), NAME.getLength());
        m_writer.write(' ');
        m_writer.write(ExtId.getArray(), ExtId.getOffset(), ExtId.getLength());
        m_writer.write(' ');
        if(internalSubSet != null)
        {
          m_writer.write('[');
          m_writer.write(internalSubSet.getArray(), internalSubSet.getOffset(), internalSubSet.getLength());
          m_writer.write(']');
        }
        m_writer.write('>');
      }
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    // Like the XML declaration, this marks output as started.
    m_depth = 0;
  }

  /**
   * {@inheritDoc}
   * @see com.drabenix.xml.io.AbstractOutputSequence#storeTypedValue(com.drabenix.xml.types.TypedValue)
   */
  public void storeTypedValue(TypedValue value) throws TLException
  {
    // Ends every open element before the value is written.
    closeElements(0, null, 1);
    try
    {
      m_writer.write(value.getArray(), value.getOffset(), value.getLength());
      // The trailing space separates consecutive typed values.
      m_writer.write(' ');
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
    m_depth = 0;
  }

  /**
   * Utility method to handle I/O exceptions.
   * @param e Exception
   * @exception TLException
   */
  protected void handleIOException(IOException e) throws TLException
  {
    // Every I/O failure surfaces as ApplicationException, with the original exception as its
    // cause.
    throw new ApplicationException(e.getMessage(), e);
  }
  
  /**
   * Close opened elements.
   * @param depth
   * @throws TLException
   */
  private void closeElements(int depth, Boolean isClosed, int currentNodeType) throws TLException
  {
    try
    {
      boolean closedClosingGT = false;

      // close open start tag
      if(m_needGT != null)
      {
        if(m_needGT)
        {
          // we need to close the open start tag
          m_writer.write('>');
        }
        else
        {
          // we need to close the empty tag
          m_writer.write('/');
          m_writer.write('>');
          // we always want to have newlines after tags, so we set a flag
          closedClosingGT = true;
        }
      }
      // The bracket of a start tag is owed to the next event, so attributes and namespaces, which
      // never reach this point except at depth 0, still land inside the tag. TRUE means '>' is
      // owed, FALSE means '/>' is owed for an empty element, and null means nothing is pending.
      m_needGT = isClosed;

      // no characters have been written yet
      if(m_depth == -1)
      {
        // Before any output the stack is empty, so only the pending bracket is handled; m_previous
        // keeps its old value on this path.
        return;
      }

      // Every event at depth d ends all open elements at depth d or deeper, one stack pair and one
      // depth level per pass. For example, with elements open at depths 0, 1 and 2 (m_depth 2), an
      // event at depth 1 writes two end tags and leaves m_depth at 0.
      while(!m_stack.isEmpty() && depth <= m_depth)
      {
        // Pairs come off in reverse push order, localname first and then prefix. A null localname
        // marks an element already ended with '/>', so only its depth level is consumed.
        CharArrayReference localname = m_stack.pop();
        CharArrayReference prefix = m_stack.pop();
        if(localname != null)
        {
          // A line break comes before an end tag only when it follows '/>' or another end tag, so
          // an end tag right after text stays on the text's line.
          if(closedClosingGT)
          {
            m_writer.write(LINE_SEPARATOR);
          }
  
					/*  if the previous event is a chars event (3), no indent is needed for 
					 the first closing tag, otherwise the closing tags will have proper indents.
					 m_previous is set to 3 when storeText() closes elements. */
	  			if( m_previous != 3)
	  			{
		        for(int i = 0; i < m_depth; i++)
		        {
		          m_writer.write(TAB);
		        }
	    		}else 
	    			m_previous = 1;

	    
          // closing tag starts with '</'
          m_writer.write('<');
          m_writer.write('/');

          if(prefix != null)
          {
            m_writer.write(prefix.getArray(), prefix.getOffset(), prefix.getLength());
            m_writer.write(':');
          }

          // print localname
          m_writer.write(localname.getArray(), localname.getOffset(), localname.getLength());
          m_writer.write('>');

          // set flag
          closedClosingGT = true;

        }
        m_depth--;
      }
  
  		// remember the event type to decide the indent of the next closing tag
      m_previous = currentNodeType;
    }
    catch(IOException e)
    {
      handleIOException(e);
    }
  }

}
