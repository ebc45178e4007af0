/*
 * Holds an external parameter entity whose replacement text is read from a system id on first use
 * and then cached. The constructor builds the system id, joining a relative one to the base. The
 * first getValue call runs ensureValue, which opens the resource through the parser context while
 * an execution unit sits on the execution stack, drops a leading text declaration via
 * stripXMLDeclaration, and drains the rest into m_resolved. Both getValue forms then read that
 * cached buffer: one as a clamped subsequence, the other as a character iterator that can wrap the
 * text in single spaces. Read errors go to the execution unit rather than being thrown, except
 * WellFormedException.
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

public class ExternalParameterEntity extends ParameterEntity
{
    /**
     * Effective system id, either the base-joined path built in the constructor or a copy of the
     * given id; it is both what gets read and what appears in error messages.
     */
    private final CharArrayReference m_systemId;
    /**
     * Cached replacement text; null until ensureValue completes, after which the resource is not
     * read again.
     */
    private CharArrayReference m_resolved;

//PUBLICLY Accessible CONSTRUCTOR
    public ExternalParameterEntity(EntityProvider provider,
                                   CharArrayReference name,
                                   int lineNumber,
                                   int lineOffset,
                                   CharArrayReference systemId,
                                   CharArrayReference base)
    {
        super(provider, name, false, lineNumber, lineOffset);

        assert systemId != null : "ExternalParameterEntity(): systemId is null.";

        // A system id with no ':' is joined to a non-null base with '/', unless it starts with
        // one. For example, base "dtd" and system id "a.ent" give "dtd/a.ent". Any other system
        // id, or a null base, is kept as given.
        if (systemId.indexOf(':') == -1 && base != null)
        {
            UnsyncStringBuffer path = new UnsyncStringBuffer();
            path.append(base);
            // indexOf('/') != 0 means the id does not start with '/', so system id "/a.ent" on
            // base "dtd" gives "dtd/a.ent" rather than "dtd//a.ent".
            if (systemId.indexOf('/') != 0)
            {
                path.append('/');
            }
            path.append(systemId);

            m_systemId = path;
        }
        else
        {
            m_systemId = systemId.copy(true);
        }
    }

//IMPLEMENTATIONS OF THE Entity INTERFACE
    public final boolean isExternal()
    {
        return true;
    }

//IMPLEMENTATIONS OF THE ParameterEntity INTERFACE
    @Override
    protected String describe()
    {
        return "Parameter Entity [" + m_name + "] @ [" + m_systemId + "]";
    }

    @Override
    protected int getLineNumber()
    {
        return m_lineNumber;
    }

    @Override
    protected int getLineOffset()
    {
        return m_lineOffset;
    }

    public CharArrayReference getValue(ErrorListener listener,
                                       ParserContext context,
                                       int start,
                                       int length,
                                       boolean addSpaces) throws TLException
    {
        // Loads and caches the text on the first call; this form does not use addSpaces, so no
        // padding spaces are added here.
        ensureValue(context, listener);

        // Only the end is clamped to the text length, so with a 10-character value, start 4 and
        // length 20 give characters 4 to 9; start itself is not checked.
        return m_resolved.getSubSequence(start, Math.min(start + length, m_resolved.length()));
    }

    public final CharacterIterator getValue(ParserContext context,
                                            ErrorListener listener,
                                            final boolean addSpaces) throws TLException
    {
        ensureValue(context, listener);

        // Each call builds a new iterator with its own offset, so iterators over one entity never
        // share a position; with addSpaces set it yields one space before and one after the text,
        // for example " ab " for the value "ab".
        CharacterIterator iterator = new CharacterIterator()
        {
            int m_offset = 0;
            final int m_length = m_resolved.length();
            boolean m_wsAtStart = addSpaces;
            boolean m_wsAtEnd = addSpaces;
            // Records whether padding was requested; unlike the two flags above it never changes,
            // so backup can tell consumed padding from padding that never existed.
            boolean m_hasWhitespace = addSpaces;

            public boolean hasNext()
            {
                // Pending padding keeps the iterator going even when the text itself is empty.
                return (m_offset < m_length) || m_wsAtStart || m_wsAtEnd;
            }

            public char next()
            {
                if (m_wsAtStart)
                {
                    m_wsAtStart = false;

                    return ' ';
                }

                if (m_offset < m_length)
                {
                    return m_resolved.charAt(m_offset++);
                }
                else if (m_wsAtEnd)
                {
                    m_wsAtEnd = false;

                    return ' ';
                }
                else
                {
                    return '\uffff';
                }
            }

            // Looks ahead without consuming. While the leading space is pending, positions count
            // from it: for "ab" with padding, peek(0) is ' ', peek(1) 'a', peek(2) 'b', peek(3) '
            // ' and peek(4) -1.
            public int peek(int offset)
            {
                if (m_wsAtStart)
                {
                    /* the leading space occupies position 0, so the value is shifted by one */
                    if (offset == 0)
                    {
                        return ' ';
                    }
                    else if (offset <= m_length)
                    {
                        return m_resolved.charAt(offset - 1);
                    }
                    else if (offset == m_length + 1 && m_wsAtEnd)
                    {
                        return ' ';
                    }
                    else
                    {
                        return -1;
                    }
                }

                // Once the leading space is consumed, lookahead is relative to the current text
                // offset; an index equal to the length maps to the trailing space only while that
                // space is still pending.
                int index = m_offset + offset;

                if (index < m_length)
                {
                    return m_resolved.charAt(index);
                }
                else if (index == m_length && m_wsAtEnd)
                {
                    return ' ';
                }
                else
                {
                    return -1;
                }
            }

            // Undoes one next call by reversing the padding state first: at offset 0 it restores
            // the leading space, and at the end of the text it restores a consumed trailing space
            // before stepping back into the text.
            public void backup()
            {
                if (m_hasWhitespace)
                {
                    if (m_offset == 0)
                    {
                        m_wsAtStart = true;
                    }
                    else if (m_offset == m_length && ! m_wsAtEnd)
                    {
                        m_wsAtEnd = true;
                    }
                    else
                    {
                        --m_offset;
                    }
                }
                else
                {
                    --m_offset;
                }
            }
        };

        return iterator;
    }

    /**
     * Resolves the text only once. When the resource cannot be found or read, the error goes to
     * the execution unit and the buffer, possibly empty, is still cached, so later calls do not
     * retry.
     */
    private void ensureValue(ParserContext context, ErrorListener listener) throws TLException
    {
        if (m_resolved == null)
        {
            InputStream resolvedStream = null;
            AutoDetectionStream bufferingStream = null;
            ExecutionStack stack = context.getExecutionStack();
            // The execution unit carries the listener and the system id, so errors raised while
            // reading are attributed to this entity.
            EntityExecutionUnit executionUnit = new EntityExecutionUnit(listener, this, m_systemId);
            UnsyncStringBuffer marshalled = new UnsyncStringBuffer();

            try
            {
                if (stack != null)
                {
                    // The unit is pushed before reading and popped in the innermost finally, so
                    // the stack stays balanced whether reading succeeds, reports an error or
                    // throws.
                    stack.push(executionUnit);
                }

                // A null stream means the context could not resolve the id; the else branch below
                // reports that case.
                resolvedStream = context.read(null, new SingletonIterator(m_systemId));

                if (resolvedStream != null)
                {
                    resolvedStream = new BufferedInputStream(resolvedStream);
                    bufferingStream = new AutoDetectionStream(context.getBufferAllocator(),
                                                              resolvedStream,
                                                              false);
                    // The stream is started, then the declaration is matched, then the remainder
                    // is drained; this order is what leaves the declaration out of the cached
                    // text.
                    bufferingStream.begin();

                    stripXMLDeclaration(executionUnit, bufferingStream);

                    bufferingStream.drain(marshalled);
                }
                else
                {
                    executionUnit.error(WellFormedException.unrecognizedResource(m_systemId.toString()));
                }
            }
            catch (MalformedURLException exception)
            {
                // MalformedURLException is a subclass of IOException, so this handler must stay
                // ahead of the IOException one; it reports an unrecognised resource at the
                // entity's declaration position.
                executionUnit.locateAt(m_lineNumber, m_lineOffset);
                executionUnit.error(WellFormedException.unrecognizedResource(m_systemId.toString()));
            }
            catch (TruncatedStreamException exception)
            {
                /* ignored */
            }
            catch (IOException exception)
            {
                TLException translated =
                    DTDConstraint.readExternalEntity(exception,
                                                     m_systemId.toString(),
                                                     exception.getMessage());

                executionUnit.error(translated);
            }
            catch (WellFormedException exception)
            {
                // The exception is rethrown as is; the throw skips the assignment below, so
                // m_resolved stays null and a later call reads the resource again.
                throw exception;
            }
            catch (TLException exception)
            {
                DTDConstraint translated =
                    DTDConstraint.readExternalEntity(exception,
                                                     m_systemId.toString(),
                                                     exception.getMessage());
                translated.promote();
                executionUnit.error(translated);
            }
            finally
            {
                if (bufferingStream != null)
                {
                    bufferingStream.close();
                }

                // Closing the underlying stream has its own try, so a failed close is swallowed
                // and cannot skip the pop in the nested finally.
                try
                {
                    if (resolvedStream != null)
                    {
                        resolvedStream.close();
                    }
                }
                catch (IOException exception)
                {
                    /* ignored */
                }
                finally
                {
                    if (stack != null)
                    {
                        stack.pop();
                    }
                }
            }

            // Also reached after a handled error or a truncated read, so the cached value may be
            // partial or empty.
            m_resolved = marshalled;
        }
    }

    /* Consumes a leading text declaration and reports malformed or misplaced attributes. */
    protected static void stripXMLDeclaration(ErrorListener listener,
                                              BufferingStream stream) throws IOException, TLException
    {
        assert stream != null : "ExternalParameterEntity::matchXMLDeclaration(): bufferingStream is null.";

        boolean hasEncoding = false;

        // The rest of the method runs only when the stream starts with "<?xml"; any other input
        // leaves without a report.
        if (stream.match(XML_DECL_PREFIX, false))
        {
            CharArrayReference match = null;
            CharArrayReference txt = null;

            try
            {
                stream.mark();

                // match holds the declaration from "<?xml" through the first '>' and is released
                // in the finally block.
                match = stream.match('>', true, 0);

                // length is the index just before the closing '>', where '?' must sit: "<?xml
                // encoding='x'?>" has 20 characters, so length is 18, the position of its '?'.
                final int length = match.length() - 2;

                // The threshold is the prefix length plus three, which is 8; "<?xml?>" gives 5 and
                // is reported at its first character, as is a missing space after "<?xml" or a
                // character other than '?' before the '>'.
                if (length < (XML_DECL_PREFIX.length() + 3))
                {
                    illegalCharacter(listener, match.charAt(0), stream.getLineNumber(), stream.getLineOffset());
                }
                else if (! CharacterClasses.isWhitespace(match.charAt(XML_DECL_PREFIX.length()))
                         || match.charAt(length) != '?')
                {
                	illegalCharacter(listener, match.charAt(0), stream.getLineNumber(), stream.getLineOffset());
                }

                // Each pass reads one name="value" pair, starting just after the required space; a
                // malformed pair reports once and ends the loop, so later attributes are not
                // checked.
                for (int offset = XML_DECL_PREFIX.length() + 1; offset < length; ++offset)
                {
                    final char ch = match.charAt(offset);

                    if (CharacterClasses.isWhitespace(ch))
                    {
                        continue;
                    }
                    else if (! CharacterClasses.isLegalNameStart(ch))
                    {
                        illegalCharacter(listener, ch, stream.getLineNumber(), stream.getLineOffset());

                        break;
                    }

                    int start = offset;
                    int stop;

                    while (++offset < length && CharacterClasses.isNameCharacter(match.charAt(offset)));

                    // stop is exclusive, so start to stop spans the attribute name compared below.
                    stop = offset;

                    while (CharacterClasses.isWhitespace(match.charAt(offset)))
                    {
                        ++offset;
                    }

                    char current = match.charAt(offset);

                    if (current != '=')
                    {
                        illegalCharacter(listener, current, stream.getLineNumber(), stream.getLineOffset());

                        break;
                    }

                    do
                    {
                        ++offset;
                    }
                    while (CharacterClasses.isWhitespace(match.charAt(offset)));

                    current = match.charAt(offset);

                    if (current != '\'' && current != '"')
                    {
                        illegalCharacter(listener, current, stream.getLineNumber(), stream.getLineOffset());

                        break;
                    }

                    while (++offset < length && match.charAt(offset) != current);

                    // After the value scan, offset rests on the closing quote and the loop
                    // increment steps past it; version is accepted only before encoding, and a
                    // version after encoding is reported as a declaration order error.
                    if (Strings.equalsSubsequence(match, start, stop, VERSION))
                    {
                        if (hasEncoding)
                        {
                            listener.locateAt(stream.getLineNumber(), stream.getLineOffset());
                            listener.error(WellFormedException.incorrectDeclarationOrder(VERSION));
                        }
                    }
                    else if (Strings.equalsSubsequence(match, start, stop, ENCODING))
                    {
                        hasEncoding = true;
                    }
                    else
                    {
                        txt = match.getSubSequence(start, stop);

                        listener.locateAt(stream.getLineNumber(), stream.getLineOffset());
                        listener.error(WellFormedException.illegalXMLDeclarationAttribute(txt.toString()));
                    }
                }

                // A declaration without an encoding attribute is reported with the whole
                // declaration text, and without a fresh locateAt call.
                if (! hasEncoding)
                {
                    listener.error(DTDConstraint.encodingRequired(match.toString()));
                }
            }
            finally
            {
                // txt holds only the last unknown attribute name; both references are released
                // here whether or not parsing threw.
                if (txt != null)
                {
                    txt.release();
                }

                if (match != null)
                {
                    match.release();
                }
            }
        }
    }

// ERROR HELPERS
    protected static void illegalCharacter(ErrorListener listener,
                                           char ch,
                                           int lineNumber,
                                           int lineOffset) throws TLException
    {
        WellFormedException exception;

        if (ch != '\uffff')
        {
            exception = WellFormedException.illegalCharacter(ch);
        }
        else
        {
            exception = WellFormedException.unexpectedEndOfFile();
        }

        listener.locateAt(lineNumber, lineOffset);
        listener.error(exception);
    }

    /**
     * The prefix length, 5, fixes the positions checked in stripXMLDeclaration: the required
     * whitespace at index 5 and the first attribute at index 6.
     */
    private static final String XML_DECL_PREFIX = "<?xml";
    private static final String VERSION = "version";
    private static final String ENCODING = "encoding";
}
