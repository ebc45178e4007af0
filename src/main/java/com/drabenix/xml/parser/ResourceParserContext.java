package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.NullIterator;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.buffer.DefaultBufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * Parser context that reads class path resources.  The base URI is relative to "/".
  *
  * @see         Parser
  * @see         ParserContext
  * @see         AbstractParserContext
  */
public class ResourceParserContext extends AbstractParserContext
{
  /**
   * Shared with every parser this context creates.
   */
  private QNameTable m_qNameTable;
  private PrefixMapping m_prefixMapping;
  private BufferAllocator m_bufferAllocator;
  private String m_baseURI;
  /**
   * One matcher is reused by every isValidURL call. Matcher is not thread-safe, so one context
   * must not validate from several threads at once.
   */
  private Matcher m_matcher;

  public ResourceParserContext()
  {
    this(new QNameTable(), null);
  }

  public ResourceParserContext(QNameTable qNameTable)
  {
    this((qNameTable != null) ? qNameTable : new QNameTable(), null);
  }
  
  public ResourceParserContext(String baseURI)
  {
    this(new QNameTable(), baseURI);
  }
  
  /**
   * Dots become slashes and a leading slash is added, so "com.drabenix.schemas" becomes
   * "/com/drabenix/schemas". A null base or "/" gives "/".
   */
  protected ResourceParserContext(QNameTable qNameTable, String baseURI)
  {
    assert (qNameTable != null) :
      "DefaultParserContext(): nameTable is null.";
    m_qNameTable = qNameTable;
    if (baseURI != null)
    {
      if (baseURI.length() != 1 || baseURI.charAt(0) != '/')
      {
        baseURI = baseURI.replace('.', '/');
        UnsyncStringBuffer sb = new UnsyncStringBuffer();
        sb.append('/').append(baseURI);
        m_baseURI = sb.toString();
      }
      else
      {
        m_baseURI = "/";
      }
    }
    else
    {
      m_baseURI = "/";
    }
    m_prefixMapping = new PrefixMapping();
    m_bufferAllocator = new DefaultBufferAllocator();
    // Compiled once here and reset for each URL checked.
    m_matcher =
      Pattern.compile(REGEX).matcher("");
  }
  /**
    * Gets the QName table.
    *
    * @return      the QName table
    */
  public QNameTable getNameTable()
  {
    return m_qNameTable;
  }
  
  /**
    * Gets the prefix mapping.
    *
    * @return      the prefix mapping
    */
  public PrefixMapping getPrefixMapping()
  {
    return m_prefixMapping;
  }

  /**
    * Gets the BufferAllocator.
    *
    * @return      the buffer allocator to use
    */
  public BufferAllocator getBufferAllocator()
  {
    return m_bufferAllocator;
  }
  
  /**
    * Gets the latest value of a parser option.
    *
    * @param       key the QName key of the option
    * @return      the latest value of the parser option, or null if none set
    */
  @Override
  public CharArrayReference getOption(QName key)
  {
    // This context holds no options, so every key reports unset.
    return null;
  }
  
  /**
    * Reads a resource over the URI into an output sequence.
    *
    * @param       uri a URI to read
    * @param       os an output sequence to write the results to
    * @throws      TLException
    * @throws      java.io.IOException if an error occurred when reading the resource
    */
  @Override
  public void read(CharArrayReference uri, OutputSequence os)
    throws java.io.IOException, TLException
  {
    read(uri, NullIterator.getInstance(), os);
  }
  
  /**
    * Reads a resource over the URI, and flattens the output into an output sequence.
    *
    * @param       uri a URI to read
    * @param       urlHints an iterator of hints; the iterator should return a valid URL
    * @param       os an output sequence to write the results to
    * @throws      TLException
    * @throws      java.io.IOException if an error occurred when reading the resource
    */
  @Override
  public void read(CharArrayReference uri, Iterator<CharArrayReference> urlHints, OutputSequence os)
    throws java.io.IOException, TLException
  {
    assert (uri != null) : "JarParserContext::read(): uri is null.";
    assert (urlHints != null) : "JarParserContext::read(): urlHints is null.";
    assert (os != null) :
      "JarParserContext::read(): outputSequence is null.";
    InputStream stream;
    boolean done = false;
    boolean last = false;
    UnsyncStringBuffer strBuf = new UnsyncStringBuffer();
    // Hints are tried first and uri last. Once uri has been tried, the loop ends whether or not it
    // parsed.
    while ((urlHints.hasNext() || !last) && !done)
    {
      strBuf.clear();
      stream = null;
      String url;
      if (!urlHints.hasNext())
      {
        url = uri.toString();
        last = true;
      }
      else
      {
        url = urlHints.next().toString();
      }
      // An invalid hint is skipped; only an invalid uri is thrown.
      if (!isValidURL(url))
      {
        if (last)
        {
          throw new MalformedURLException(url);
        }
        continue;
      }
      // A URL not already under the base is resolved against it. For example, with base "/com/x",
      // "a.xml" becomes "/com/x/a.xml".
      if (!url.startsWith(m_baseURI))
      {
        //try and see if the URI points to something on the class path
        strBuf.append(m_baseURI);
        if (m_baseURI.length() != 1 && url.charAt(0) != '/')
        {
          strBuf.append('/');
        }
        strBuf.append(url);
      }
      else
      {
        strBuf.append(url);
      }
      // getResourceAsStream returns null when the resource is absent.
      stream = getClass().getResourceAsStream(strBuf.toString());
      AbstractParser parser;
      try
      {
        parser = new XMLParser(os, stream, this);
        parser.parse();
        done = true;
      }
      catch (TLException hi)
      {
        // A failed hint is dropped so the next candidate is tried; only a failure on uri
        // propagates.
        if (last)
        {
          throw hi;
        }
      }
      catch (IOException ioex)
      {
        if (last)
        {
          throw ioex;
        }
      }
      catch (Exception bigProblem)
      {
        //something catastrophic happenened
        if (last)
        {
          // Any other failure on uri is wrapped so callers see only TLException or IOException.
          throw new TLException(bigProblem);
        }
      }
    }
  }

  /**
    * Reads a resource over the URI.
    *
    * @param       uri a URI to read
    * @return      an input stream to read from
    * @throws      java.io.IOException if error occurred discovering or reading the resource
    * @throws      TLException
    */
  @Override
  public InputStream read(CharArrayReference uri)
    throws java.io.IOException, TLException
  { 
    return read(uri, NullIterator.getInstance());
  }
  
  /**
    * Reads a resource over the URI.  This method attempts to read the
    * resource from each URL returned from the iterator until success or
    * exhaustion of the iterator occurs.
    *
    * @param       uri a URI to read
    * @param       urlHints an iterator of hints; the iterator should return a valid URL
    * @return      an input stream
    * @throws      java.io.IOException if error occurred discovering or reading the resource
    * @throws      TLException
    */
  @Override
  public InputStream read(CharArrayReference uri, Iterator<CharArrayReference> urlHints)
    throws java.io.IOException, TLException
  {
    assert (uri != null);
    assert (urlHints != null);
    InputStream stream = null;
    boolean found = false;
    boolean last = false;
    // Stops at the first candidate that yields a stream. If none does, the method returns null
    // rather than throwing.
    while ((urlHints.hasNext() || !last) && !found)
    {
      stream = null;
      String url;
      if (!urlHints.hasNext())
      {
        url = uri.toString();
        last = true;
      }
      else
      {
        url = urlHints.next().toString();
      }
      if (!isValidURL(url))
      {
        if (last)
        {
          throw new MalformedURLException(url);
        }
        continue;
      }
      // Unlike the parsing read, the base is always prepended. For example, "a.xml" becomes
      // "/a.xml" under base "/" and "/com/x/a.xml" under base "/com/x".
      if (m_baseURI.length() == 1)
      {
        url = m_baseURI + url;
      }
      else
      {
        url = m_baseURI + '/' + url;
      }
      stream = getClass().getResourceAsStream(url);
      if (stream != null)
      {
        found = true;
      }
    }
    return stream;
  }
  
  /**
    * Gets the base URI that parsing is relative to.
    *
    * @return      the base URI
    * @throws      TLException if the base URI is unavailable
    */
  @Override
  public CharArrayReference getBaseURI()
    throws TLException
  {
    // The constructor always sets m_baseURI, so this returns a new CharString on each call.
    return (m_baseURI == null) ?
      null :
      new CharString(m_baseURI);
  }
  
  /**
    * Adds the specified well-formedness or validation message to the
    * parser context.  If severity of message is critical, then the
    * returned value should equal false and no further processing
    * of messages should be done.
    *
    * @param       msg an enabled message
    * @return      true iff message processing should continue
    */
  @Override
  public boolean addMessage(int severity, TLMessageEnabled msg)
  {
    // severities 2 and 1 stop message processing
    return (severity != 2) && (severity != 1);
  }

  public boolean isValidURL(String url)
  {
    assert (url != null) : "ResourceParserContext::isValidURL(): path is null.";
    m_matcher.reset(url);
    return m_matcher.matches();
  }

  /**
   * Accepts only letters, digits, underscores, slashes and dots, and must end in a word character.
   * "dir/a.xml" passes, while "", "a/", "a-b.xml" and anything with a scheme such as "http:" fail.
   */
  private static final String REGEX = "^[\\w\\/\\.]*\\w$";
}
