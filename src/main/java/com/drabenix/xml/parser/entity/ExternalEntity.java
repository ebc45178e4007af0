/*
 * Represents a general entity declared with a system identifier and loads its replacement text by
 * opening that identifier through the parser context. Each getValue call first runs ensureValue,
 * which pushes an execution unit onto the context's execution stack, reads the resource through an
 * AutoDetectionStream, strips a leading text declaration with stripXMLDeclaration, drains the rest
 * into m_value and pops the stack again. Read failures go to the ErrorListener rather than being
 * thrown, except WellFormedException, which propagates.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.SingletonIterator;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.AutoDetectionStream;
import com.drabenix.xml.parser.io.BufferingStream;
import com.drabenix.xml.parser.io.CharacterIterator;
import com.drabenix.xml.parser.io.TruncatedStreamException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * External general entity whose replacement text is read from its system identifier.
 *
 */
public class ExternalEntity extends AbstractEntity {
  public ExternalEntity(CharArrayReference name, int line, int offset,
                        CharArrayReference systemID, boolean isParsed) {
    m_name = name;
    m_systemId = systemID.copy(true);
    m_lineNumber = line;
    m_lineOffset = offset;
    m_isParsed = isParsed;
  }

  public final boolean isGeneral() {
    return true;
  }

  public final boolean isParameter() {
    return false;
  }

  public final boolean isFinal() {
    return false;
  }

  public final boolean isExternal() {
    return true;
  }

  public final boolean isParsed() {
    return m_isParsed;
  }

  public final CharArrayReference getName() {
    return m_name;
  }

  public CharArrayReference getValue(ErrorListener listener,
                                     ParserContext context, int offset,
                                     int length,
                                     boolean isPEReference) throws TLException {
    assert !isPEReference : "ExternalEntity::getValue(): whitespace included in general entity.";
    ensureValue(context, listener);
    // Range is clipped at the end of the loaded text: with a 10-char value, offset 6 and length 8
    // give the subsequence from 6 to 10.
    return m_value.getSubSequence(offset,
                                  Math.min(offset + length,
                                             m_value.length()));
  }

  public final CharacterIterator getValue(ParserContext context,
                                                            ErrorListener listener,
                                                            boolean includeSpace)
          throws TLException {
    // Loaded before the iterator is built so that m_length below comes from freshly read text;
    // each call reads the resource again.
    ensureValue(context, listener);

    return new CharacterIterator() {
        int m_offset = 0;
        final int m_length = m_value.length();

        public boolean hasNext() {
          return m_offset < m_length;
        }

        public char next() {
          char result = m_value.charAt(m_offset);
          ++m_offset;
          return result;
        }

        public int peek(int n) {
          // Looks n chars ahead of the current position without moving it, giving -1 once that
          // index reaches the length captured at creation.
          return m_offset + n < m_length ? m_value.charAt(m_offset + n) : -1;
        }

        public void backup() {
          --m_offset;
        }
      };
  }

  public final boolean isBuiltIn() {
    return false;
  }

  public final boolean isResolved() {
    return true;
  }

  public final boolean isIncludedAsMarkup() {
    return true;
  }

  // from AbstractEntity
  protected String describe() {
    return "General Entity [" + m_name + "] @ [" + m_systemId + "]";
  }

  protected int getLineNumber() {
    return m_lineNumber;
  }

  protected int getLineOffset() {
    return m_lineOffset;
  }

  // for a number of implementors:
  protected static void stripXMLDeclaration(ErrorListener listener,
                                            BufferingStream bufferingStream)
          throws IOException, TLException {
    assert bufferingStream != null : "ExternalParameterEntity::matchXMLDeclaration(): bufferingStream is null.";
    // Records whether an encoding pseudo-attribute has appeared, both to flag a later version as
    // out of order and to report a declaration that has none.
    boolean encodingSeen = false;

    // 1. check for initial <?xml
    if (bufferingStream.match(XML_DECL_PREFIX, false)) {
      // 2. find closing '>'
      CharArrayReference decl = null;
      CharArrayReference illegal = null;

      try {
        bufferingStream.mark();
        // decl runs from the mark through the first '>', and the checks below treat it as starting
        // with the prefix, so its char at the prefix length is the one after '<?xml' and its char
        // at length minus 2 is the one before '>'.
        decl = bufferingStream.match('>', true, 0);

        // check for well-formedness
        int stop = decl.length() - 2;
        int p = 0, p2;

        // A declaration shorter than ten chars, one without whitespace right after the prefix, or
        // one not ending in '?>' is reported against its first char, but scanning still continues.
        if (stop < 8 ||
            !CharacterClasses.isWhitespace(decl.charAt(XML_DECL_PREFIX.length())) ||
            decl.charAt(stop) != '?') {
          illegalCharacter(listener, decl.charAt(0),
                           bufferingStream.getLineNumber(),
                           bufferingStream.getLineOffset());
        }

        // Each pass reads one pseudo-attribute: a name, optional whitespace, '=', optional
        // whitespace and a quoted value whose contents are not checked; p then jumps to the
        // closing quote and the loop's increment moves past it.
        for (p = XML_DECL_PREFIX.length() + 1; p < stop; ++p) {
          char token = decl.charAt(p);

          if (CharacterClasses.isWhitespace(token)) {
            continue;
          }

          if (CharacterClasses.isLegalNameStart(token)) {
            // 'version' or 'encoding'
            p2 = p;

            // p2 ends on the first char after the name; that index is kept as p3 before whitespace
            // is skipped, so p..p3 is the name compared below.
            while (++p2 < stop &&
                   CharacterClasses.isNameCharacter(decl.charAt(p2))) {
              // skip
            }

            // move past whitespace, if any
            int p3 = p2;

            while (CharacterClasses.isWhitespace(decl.charAt(p2))) {
              ++p2;
            }

            // Any char other than '=' after the name is reported and ends the scan.
            if (decl.charAt(p2) != '=') {
              illegalCharacter(listener, decl.charAt(p2),
                               bufferingStream.getLineNumber(),
                               bufferingStream.getLineOffset());

              break;
            }
            // move past '=', skip whitespace
            do {
              ++p2;
            } while (CharacterClasses.isWhitespace(decl.charAt(p2)));

            // next token is quote
            token = decl.charAt(p2);

            // The value must open with a single or double quote, and that quote becomes the
            // terminator searched for next.
            if (token != '\'' && token != '"') {
              illegalCharacter(listener, decl.charAt(p2),
                               bufferingStream.getLineNumber(),
                               bufferingStream.getLineOffset());

              break;
            }
            // find matching quote, ignore value
            while (++p2 < stop && decl.charAt(p2) != token) {
              // skip
            }

            // well formedness errors
            if (Strings.equalsSubsequence(decl, p, p3,
                                                    VERSION)) { // version
              // version must come before encoding, so seeing it after encoding is an order error.
              if (encodingSeen) {
                listener.locateAt(bufferingStream.getLineNumber(),
                                  bufferingStream.getLineOffset());
                listener.error(WellFormedException.incorrectDeclarationOrder(VERSION));
              }
            } else if (Strings.equalsSubsequence(decl, p, p3,
                                                           ENCODING)) { // encoding
              encodingSeen = true;
            } else { // unrecognized
              // illegal is released in the finally block below.
              illegal = decl.getSubSequence(p, p3);
              listener.locateAt(bufferingStream.getLineNumber(),
                                bufferingStream.getLineOffset());
              listener.error(WellFormedException.illegalXMLDeclarationAttribute(illegal.toString()));
            }

            p = p2;
            continue;
          }
          illegalCharacter(listener, token, bufferingStream.getLineNumber(),
                           bufferingStream.getLineOffset());

          break;
        }

        // Encoding is required here, so a declaration with only version, such as <?xml
        // version='1.0'?>, is reported with its full text.
        if (!encodingSeen) {
          listener.error(WellFormedException.encodingNotFound(decl.toString()));
        }
      } finally {
        // Both references are released whether the scan ended normally, broke early, or a listener
        // threw.
        if (illegal != null) {
          illegal.release();
        }

        if (decl != null) {
          decl.release();
        }
      }
    }
  }

  // a couple of useful exception generators:
  protected static void illegalCharacter(ErrorListener listener, char token,
                                         int lineDelta, int offset)
          throws TLException {
    WellFormedException exception;

    // (char) -1, the char 0xFFFF, stands for end of input and yields an end-of-file error instead
    // of an illegal-character one.
    if (token != (char) -1) {
      exception = WellFormedException.illegalCharacter(token);
    } else {
      exception = WellFormedException.unexpectedEndOfFile();
    }

    listener.locateAt(lineDelta, offset);
    listener.error(exception);
  }

  private void ensureValue(ParserContext context, ErrorListener listener) throws TLException
  {
	// The execution stack may be null, in which case no unit is pushed or popped.
	ExecutionStack executionStack = context.getExecutionStack();
    EntityExecutionUnit executionUnit = new EntityExecutionUnit (listener, this, m_systemId);
    InputStream in = null;
    AutoDetectionStream xstream = null;
    UnsyncStringBuffer replacementText = new UnsyncStringBuffer();

    try
    {
      if(executionStack != null)
    	executionStack.push(executionUnit);
      
      in = context.read(null, new SingletonIterator(m_systemId));

      // A null stream means the context could not resolve the identifier, which is reported as an
      // unrecognized resource.
      if (in != null)
      {
        in = new BufferedInputStream(in);
        xstream = new AutoDetectionStream(context.getBufferAllocator(), in, false);
        xstream.begin();

        // strip the text declaration before reading the replacement text
        stripXMLDeclaration(listener, xstream);
        // Everything after the text declaration becomes the replacement text.
        xstream.drain(replacementText);
      }
      else
      {
        listener.error(WellFormedException.unrecognizedResource(m_systemId.toString()));
      }
    }
    catch (MalformedURLException exception)
    {
      // Only this error is located at the entity's declaration line and offset before being
      // reported.
      listener.locateAt(m_lineNumber, m_lineOffset);
      listener.error(WellFormedException.unrecognizedResource(m_systemId.toString()));
    }
    catch (TruncatedStreamException exception)
    {
        // do nothing
    }
    catch (IOException exception)
    {
      listener.error(DTDConstraint.readExternalEntity(exception, m_systemId.toString(), exception.getMessage()));
    }
    catch (WellFormedException exception)
    {
      // Well-formedness errors reach the caller instead of being reported as read failures.
      throw exception;
    }
    catch (TLException exception)
    {
      listener.error(DTDConstraint.readExternalEntity(exception, m_systemId.toString(), exception.getMessage()));
    }
    finally
    {
      if(xstream != null)
    	xstream.close();

      // The pop sits in an inner finally so it runs after closing the input stream even when that
      // close fails.
      try
      {
        if(in != null)
		  in.close();
      }
      catch (IOException exception)
      {
        // ignored
      }
      finally {
        if(executionStack != null)
    	  executionStack.pop();
      }
    }
    // m_value is set after every attempt, so a failed or truncated read leaves whatever was
    // drained, possibly nothing, as the value.
    m_value = replacementText;
  }

  private static final String XML_DECL_PREFIX = "<?xml";

  private static final String VERSION = "version";
  private static final String ENCODING = "encoding";

  private final CharArrayReference m_name;
  /**
   * Replaced on each ensureValue call and null until the first getValue.
   */
  private CharArrayReference m_value;
  private final CharArrayReference m_systemId;
  protected final int m_lineNumber;
  protected final int m_lineOffset;
  private final boolean m_isParsed;
}
