package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.IntStack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.entity.CharacterReference;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.entity.GeneralEntity;
import com.drabenix.xml.parser.entity.UnresolvedEntity;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A class for buffering a character stream. This class overlays
 * entity expansions and line ending normalization on the input
 * stream as well. This class has some knowledge of XML parsing
 * rules.
 */
public class BufferingStream {
    
    /**
     * An interface that implements an observer of the stream as
     * it is parsed. Observers are announced of chunks of the input
     * stream as the parser requests additional chunks.
     */
    public interface Observer {
        
        /**
         * Invoked when a chunk of the stream has been consumed.
         *
         * @param array The array of characters.
         * @param offset The offset of the beginning of the character
         *   sequence.
         * @param length The length of the character sequence. The length
         *   may be zero.
         * @param last True if the notification comes from
         *   <code>notifyObserver()</code> rather than from refilling the buffer.
         */
        void onStream(char[] array, int offset, int length, boolean last);
    }
    
    /** The buffer allocator. */
    protected BufferAllocator m_bufferAllocator;
    
    /** The entire buffer. */
    protected Buffer m_buffer;
    
    /** The buffer content. */
    protected char[] m_array;
    
    /** The reader that backs the buffering stream. */
    protected Reader m_reader;
    
    /** The mark. */
    protected int m_mark;
    
    /** The base offset. */
    protected int m_baseOffset;
    
    /** The current offset. */
    protected int m_offset;
    
    /** The offset to the end of the available characters. */
    protected int m_end;
    
    /** The buffered character sequence, when appropriate. */
    protected UnsyncStringBuffer m_unsyncStringBuffer;
    
    /** True iff line numbers are tracked. */
    protected boolean m_trackLineNumbers;
    
    /** The offsets of line ending characters in the current buffer. */
    protected IntStack m_lineNumberOffsets;
    
    /** The base line number. */
    protected int m_baseLineNumber;
    
    /** The stream observer object. */
    protected Observer m_observer;
    
    /** The current entity replacement text overlay. */
    protected BufferOverlay m_bufferOverlay;
    
    /** True once the end of stream marker is hit. */
    protected boolean m_isDone;
    
    /** True if the matched characters are being accumulated in the string buffer. */
    protected boolean m_isBuffered;
    
    /** A reusable character reference entity. */
    protected final CharacterReference m_characterReference;
    
    /** The index to the end of the current replacement text. */
    protected int m_replacementTextEnd;
    
    /** True if this entity is directly or indirectly replacing a final entity. */
    private boolean m_isFinalReplacement;
    
    /** True if this entity is contained in a literal. */
    private boolean m_isIncludedInLiteral;
    
    /** A special value for the mark field, indicating that the mark is unset. */
    private static final int UNSET_MARK = -1;
    
    /** The minimum number of characters of overrun ensured in buffers into which data is read. */
    private static final int OVERRUN = 16;
    
    /** The default size for the underlying buffer. */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    
    /** A fallback value for unresolved entities. */
    private static final Entity FALLBACK = new GeneralEntity(CharArrayReference.NULL_REFERENCE, CharArrayReference.NULL_REFERENCE);
    
    /**
     * Create a buffering stream.
     *
     * @param bufferAllocator The buffer allocator.
     * @param reader The underlying stream.
     * @param trackLineNumbers True if line numbers are to be tracked.
     */
    public BufferingStream(BufferAllocator bufferAllocator, Reader reader, boolean trackLineNumbers) {
        assert bufferAllocator != null : "BufferingStream(): bufferAllocator is null.";
        
        m_bufferAllocator = bufferAllocator;
        m_reader = reader;
        m_buffer = null;
        m_mark = UNSET_MARK;
        m_unsyncStringBuffer = null;
        m_trackLineNumbers = trackLineNumbers;
        m_lineNumberOffsets = trackLineNumbers ? new IntStack() : null;
        m_baseLineNumber = 0;
        m_observer = null;
        m_bufferOverlay = null;
        
        m_characterReference = new CharacterReference();
    }
    
    /**
     * Begin processing. The buffering stream will not start reading from its
     * source until this method is called.
     *
     * @throws TLException on errors.
     * @throws IOException on I/O errors.
     */
    public void begin() throws TLException, IOException {
        assert m_buffer == null : "BufferingStream::begin(): m_buffer is not null.";
        assert m_bufferAllocator != null : "BufferingStream::begin(): m_bufferAllocator is null.";
        assert m_reader != null : "BufferingStream::begin(): m_reader is null.";
        
        m_buffer = m_bufferAllocator.acquire(DEFAULT_BUFFER_SIZE);
        
        m_array = m_buffer.getArray();
        m_offset = OVERRUN;
        m_baseOffset = OVERRUN;
        m_end = m_reader.read(m_array, OVERRUN, DEFAULT_BUFFER_SIZE - OVERRUN);
        normalize(0);
        m_end += OVERRUN;
        if (m_trackLineNumbers) {
            for (int i = m_offset; i < m_end; i++) {
                if (m_array[i] == '\n') {
                    m_lineNumberOffsets.push(i);
                }
            }
        }
    }
    
    /**
     * Sets the observer.
     *
     * @param observer The stream observer.
     */
    public final void setObserver(Observer observer) {
        m_observer = observer;
    }
    
    /**
     * Look ahead in the stream. This returns the character requested
     * at the offset specified by count (so zero remains the next
     * character.) As many characters are fetched as necessary, but once
     * the buffer is exhausted, no more characters will be requested.
     *
     * @param count The number of characters to look ahead.
     * @return The character as indicated.
     * @throws IOException on input errors.
     * @throws TLException on errors.
     */
    public char lookahead(int count) throws IOException, TLException {
        if (m_offset + count >= m_end) {
            if (m_offset < 0 || m_offset >= m_array.length || m_array[m_offset] != (char) -1) {
                read(m_end - m_offset, false);
            }
        }
        return m_array[m_offset + count];
    }
    
    /**
     * Get the next character.
     *
     * @return The next character.
     * @throws IOException on input errors.
     * @throws TLException on errors.
     */
    public char next() throws IOException, TLException {
        if (m_offset >= m_end) {
            read(0, false);
        }
        return m_array[m_offset++];
    }
    
    /**
     * Gets a sequence of at most length characters from the buffer.
     * The buffer must contain at least the requested number of characters,
     * or undefined results are produced.
     *
     * @param length The maximum length of the sequence to retrieve.
     * @return The sequence.
     */
    public CharArrayReference next(int length) {
        assert m_end - m_offset >= length : "BufferingStream::next(): count out of bounds.";
        
        // A later read can overwrite the sequence, so clients must not
        // read further while the sequence is still needed.
        return m_buffer.getSubSequence(m_offset, m_offset + length);
    }
    
    /**
     * Set the mark at the current offset.
     */
    public final void mark() {
        m_mark = m_offset;
    }
    
    /**
     * Move the mark back to the start of the buffer.
     */
    public final void unmark() {
        m_mark = 0;
    }
    
    /**
     * Match a character, copying if necessary.
     *
     * @param character The character to match.
     * @param consume True if the matched character is to be consumed.
     * @param limit The maximum number of characters that may be buffered.
     *   If zero, no further input is read.
     * @return The buffered sequence.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public CharArrayReference match(char character, boolean consume, int limit) throws IOException, TLException {
        assert m_mark != UNSET_MARK : "BufferingStream::match(): mark not set.";
        assert m_buffer != null : "BufferingStream::match(): m_buffer is null.";
        assert m_array != null : "BufferingStream::match(): m_array is null.";
        
        boolean bufferingNeeded = false;
        for (;;) {
            if (m_offset < m_end) {
                if (m_array[m_offset] == character) { // read: match
                    if (consume) {
                        m_offset++;
                    }
                    if (bufferingNeeded) {
                        if (m_unsyncStringBuffer.length() + m_offset - OVERRUN > limit) {
                            // Signal error
                        }
                        m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
                        return m_unsyncStringBuffer.copy(true);
                    }
                    return m_buffer.getSubSequence(m_mark, m_offset);
                }
                m_offset++;
            } else { // read: fill array
                if (limit == 0) {
                    return m_buffer.getSubSequence(m_mark, m_offset);
                }
                if (!bufferingNeeded && m_unsyncStringBuffer != null) {
                    m_unsyncStringBuffer.clear();
                }
                read(0, true);
                if (m_array[OVERRUN] == (char) -1) {
                    if (bufferingNeeded) {
                        return m_unsyncStringBuffer.copy(true);
                    }
                    if (m_mark != m_offset) {
                        return m_buffer.getSubSequence(m_mark, m_offset);
                    } else {
                        return null;
                    }
                }
                bufferingNeeded = true;
            }
        }
    }
    
    /**
     * Match a character with entity escaping. Entity references found
     * outside replacement text are resolved and, if the character validator
     * allows it, their replacement text is either appended to the buffered
     * sequence or overlaid on the stream.
     *
     * <p>A terminator found in replacement text only ends the match if the
     * replacement is neither final nor included in a literal.</p>
     *
     * @param context The parser context.
     * @param listener The error listener to notify of errors.
     * @param entityProvider The entity provider, not null.
     * @param terminator The terminating character.
     * @param consume Whether the terminator is consumed or not.
     * @param limit The maximum number of characters that may be buffered.
     * @param characterValidator A character validator object for the match
     *   validation.
     * @return The buffered character sequence.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public CharArrayReference matchCheckEntity(ParserContext context,
                                               ErrorListener listener,
                                               EntityProvider entityProvider,
                                               char terminator,
                                               boolean consume,
                                               int limit,
                                               CharacterValidator characterValidator) throws IOException, TLException {
        assert m_mark != UNSET_MARK : "BufferingStream::match(): mark not set.";
        assert m_buffer != null : "BufferingStream::match(): m_buffer is null.";
        assert m_array != null : "BufferingStream::match(): m_array is null.";
        assert characterValidator != null : "BufferingStream::match(): characterValidator is null.";
        
        m_isBuffered = false;
        for (;;) {
            if (m_offset < m_end) {
                char c = m_array[m_offset];
                boolean replaced = m_offset < m_replacementTextEnd;
                boolean escapeCharacter = !replaced && characterValidator.isEntityEscape(c); // Only test if not in escaped text.
                if (!escapeCharacter && (c != terminator || replaced && (m_isFinalReplacement || m_isIncludedInLiteral))) { // Ordinary character.
                    characterValidator.validate(m_array[m_offset], replaced, m_isFinalReplacement);
                    m_offset++;
                } else if (!escapeCharacter) { // Terminator.
                    if (consume) {
                        m_offset++;
                    }
                    if (m_isBuffered) { // Return the buffer as the terminator is consumed.
                        if (m_unsyncStringBuffer.length() + m_offset - OVERRUN > limit) {
                            // Signal error.
                        }
                        m_unsyncStringBuffer.append(m_array, m_mark, m_offset - m_mark);
                        return m_unsyncStringBuffer.copy(true);
                    }
                    return m_buffer.getSubSequence(m_mark, m_offset);
                } else { // Entity escape; process it if allowed.
                    assert entityProvider != null : "BufferingStream::matchCheckEntity(): entityProvider is null.";
                    
                    boolean bufferingFlag = m_mark != m_offset;
                    if (bufferingFlag && limit == 0) {
                        return m_buffer.getSubSequence(m_mark, m_offset);
                    }
                    int entityOffset = m_offset++;
                    int mark = m_mark;
                    if (bufferingFlag) {
                        if (!m_isBuffered) {
                            m_isBuffered = true;
                            if (m_unsyncStringBuffer == null) {
                                m_unsyncStringBuffer = new UnsyncStringBuffer(entityOffset - mark);
                            }
                            m_unsyncStringBuffer.clear();
                        }
                        m_unsyncStringBuffer.append(m_array, mark, entityOffset - mark);
                        m_mark = m_offset;
                    }
                    
                    CharArrayReference entityName = getEntityName(listener); // Names starting with '#' are character references.
                    assert entityName != null : "BufferingStream::matchCheckEntity(): entityName is null.";
                    Entity entity = retrieveEntity(entityProvider, listener, entityName, c == '%');
                    assert entity != null : "BufferingStream::matchCheckEntity(): entity is null.";
                    m_isIncludedInLiteral = characterValidator.includeInLiteral(entity);
                    m_isFinalReplacement = entity.isFinal();
                    
                    if (characterValidator.escapeEntity(entity, replaced)) {
                        CharArrayReference entityValue = entity.getValue(listener, context, 0, Integer.MAX_VALUE, false);
                        assert entityValue != null : "BufferingStream::matchCheckEntity(): entityValue is null.";

                        if (entityValue.length() >= 0) {
                            if (bufferingFlag) {
                                assert m_isBuffered : "BufferingStream::matchCheckEntity(): not buffered.";
                                m_unsyncStringBuffer.append(entityValue);
                                
                                m_mark = m_offset;
                                
                                for (int i = 0, end = entityValue.length(); i < end; i++) {
                                    characterValidator.validate(entityValue.charAt(i), true, m_isFinalReplacement);
                                }
                            } else {
                                if (limit == 0) {
                                    boolean terminatorAbsent = true;
                                    int length = entityValue.length();
                                    for (int i = 0; terminatorAbsent && i < length; i++) {
                                        char entityChar = entityValue.charAt(i);
                                        terminatorAbsent = entityChar != terminator;
                                        characterValidator.validate(entityChar, true, m_isFinalReplacement);
                                    }
                                    if (terminatorAbsent) {
                                        return entityValue;
                                    }
                                }
                                overlay(listener, context, entity, /* included direct? */ false);
                                m_mark = OVERRUN;
                            }
                        }
                    } else {
                        // Recover.
                        m_offset = entityOffset + 1;
                    }
                }
            } else { // read: fill array
                if (limit == 0) {
                    return m_buffer.getSubSequence(m_mark, m_offset);
                }
                if (!m_isBuffered && m_unsyncStringBuffer != null) {
                    m_unsyncStringBuffer.clear();
                }
                read(0, true);
                if (m_array[OVERRUN] == (char) -1) {
                    if (m_isBuffered) {
                        return m_unsyncStringBuffer.copy(true);
                    }
                    if (m_mark != m_offset) {
                        return m_buffer.getSubSequence(m_mark, m_offset);
                    } else {
                        return null;
                    }
                }
                m_mark = m_offset;
                m_isBuffered = true;
            }
        }
    }
    
    /**
     * Match a sequence of character classes.
     *
     * @param characterClassId The character class of the class to match.
     * @param consume Whether the terminator is consumed or not.
     * @param want True if the buffer wants the characters of the class; false
     *   if the sequence to match consists of characters that are <em>not</em>
     *   of the character class specified.
     * @param limit The maximum number of characters that may be buffered.
     * @return The buffered character sequence.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public CharArrayReference matchByClass(short characterClassId, boolean consume, boolean want, int limit) throws IOException, TLException {
        assert m_mark != UNSET_MARK : "BufferingStream::matchByClass(): mark not set.";
        assert m_buffer != null : "BufferingStream::matchByClass(): m_buffer is null.";
        assert m_array != null : "BufferingStream::matchByClass(): m_array is null.";
        
        boolean bufferingNeeded = false;
        for (;;) {
            if (m_offset < m_end) {
                if (CharacterClasses.isOfType(m_array[m_offset], characterClassId) == want) { // read: match
                    if (consume) {
                        m_offset++;
                    }
                    if (bufferingNeeded) {
                        m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
                        return m_unsyncStringBuffer.copy(true);
                    }
                    return m_buffer.getSubSequence(m_mark, m_offset);
                }
                m_offset++;
            } else { // read: fill array
                if (limit == 0) {
                    return m_buffer.getSubSequence(m_mark, m_offset);
                }
                if (!bufferingNeeded && m_unsyncStringBuffer != null) {
                    m_unsyncStringBuffer.clear();
                }
                read(0, true);
                if (m_array[OVERRUN] == (char) -1) {
                    if (m_unsyncStringBuffer.length() > 0) {
                        return m_unsyncStringBuffer.copy(true);
                    }
                    return null;
                }
                bufferingNeeded = true;
            }
        }
    }
    
    /**
     * Read a qualified name, without markup or entity processing. The first
     * character of each part must be of the start class, the following ones
     * of the following class; at most one colon separates the parts.
     *
     * @return The buffered character sequence.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public CharArrayReference matchQName() throws IOException, TLException {
        assert m_mark != UNSET_MARK : "BufferingStream::matchQName(): mark not set.";
        assert m_buffer != null : "BufferingStream::matchQName(): m_buffer is null.";
        assert m_array != null : "BufferingStream::matchQName(): m_array is null.";
        
        boolean bufferingNeeded = false;
        short want = 64; // Start class.
        boolean colonFound = false;
        for (;;) {
            if (m_offset < m_end) {
                char character = m_array[m_offset];
                if (!CharacterClasses.isOfType(character, want)) {
                    if (colonFound || character != ':') {
                        if (bufferingNeeded) {
                            m_unsyncStringBuffer.append(m_array, OVERRUN, m_offset - OVERRUN);
                            return m_unsyncStringBuffer.copy(true);
                        }
                        return m_buffer.getSubSequence(m_mark, m_offset);
                    }
                    colonFound = true;
                    want = 64;
                    m_offset++;
                } else {
                    want = 128; // Following class.
                    m_offset++;
                }
            } else { // read: fill array
                if (!bufferingNeeded && m_unsyncStringBuffer != null) {
                    m_unsyncStringBuffer.clear();
                }
                read(0, true);
                if (m_array[OVERRUN] == (char) -1) {
                    if (m_unsyncStringBuffer.length() > 0) {
                        return m_unsyncStringBuffer.copy(true);
                    }
                    return null;
                }
                bufferingNeeded = true;
            }
        }
    }
    
    /**
     * Skip a sequence of characters of the character class.
     *
     * @param characterClassId The class of characters to skip.
     * @return True if at least one character was skipped.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public boolean skipByClass(short characterClassId) throws IOException, TLException {
        int offset = m_offset;
        boolean eof = true;
        for (;;) {
            if (m_offset < m_end) { // skip
                if (CharacterClasses.isOfType(m_array[m_offset], characterClassId)) {
                    eof = false;
                    m_offset++;
                } else {
                    return !eof || offset < m_offset;
                }
            } else {
                read(0, false);
                if (m_array[m_offset] == (char) -1) {
                    return !eof;
                }
            }
        }
    }
    
    /**
     * Push back a character. This operation corresponds to unconsuming
     * a <code>match()</code> or <code>matchByClass()</code>. Note that
     * once an underlying array has been replaced due to buffering
     * consistency, pushback beyond that point is no longer allowed.
     */
    public final void pushBackChar() {
        assert m_offset != 0 : "BufferingStream::pushBackChar(): buffer underflow.";
        m_offset--;
    }
    
    /**
     * Push back characters. This operation corresponds to unconsuming
     * a <code>match()</code> or <code>matchByClass()</code>. Note that
     * once an underlying array has been replaced due to buffering
     * consistency, pushback beyond that point is no longer allowed.
     *
     * @param count The number of characters to push back.
     */
    public final void pushBackChars(int count) {
        assert m_offset - count >= 0 : "BufferingStream::pushBackChars(): buffer underflow.";
        m_offset -= count;
    }
    
    /**
     * Advances the stream by the number of characters specified. If the
     * buffer does not hold enough characters, more input is read instead.
     * Characters are not validated.
     *
     * @param count The number of characters to advance.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public final void advance(int count) throws IOException, TLException {
        if (m_offset + count >= m_end) {
            read(m_end - m_offset - count, false);
        } else {
            m_offset += count;
        }
    }
    
    /**
     * Match characters without handling replacement text.
     *
     * @param sequence The sequence to match.
     * @param consume Whether the matched sequence is consumed or not.
     * @return True if the sequence matched.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public boolean match(CharSequence sequence, boolean consume) throws IOException, TLException {
        assert sequence != null : "BufferingStream::match(): charSequence is null.";
        assert sequence.length() < OVERRUN : "BufferingStream::match(): match size too large.";
        
        int length = sequence.length();
        if (length > m_end - m_offset) {
            read(m_end - m_offset, false);
        }
        for (int i = 0; i < length; i++) {
            if (m_array[i + m_offset] != sequence.charAt(i)) {
                return false;
            }
        }
        if (consume) {
            m_offset += length;
        }
        return true;
    }
    
    /**
     * Return the line number at the current offset.
     *
     * @return The current line number, or zero if line numbers are not tracked.
     */
    public int getLineNumber() {
        if (m_trackLineNumbers) {
            if (m_end < OVERRUN) {
                return m_baseLineNumber - 1;
            }
            int size = m_lineNumberOffsets.getSize();
            for (int i = size - 1; i >= 0; i--) {
                if (m_lineNumberOffsets.peek(i) > m_offset) {
                    return m_baseLineNumber + size - i;
                }
            }
            return m_baseLineNumber + size + 1;
        }
        return 0;
    }
    
    /**
     * Return the index within the line of the current offset.
     *
     * @return The line offset, or zero if line numbers are not tracked.
     */
    public int getLineOffset() {
        if (m_trackLineNumbers) {
            if (m_end < OVERRUN) {
                return m_end - 1;
            }
            int size = m_lineNumberOffsets.getSize();
            if (size == 0) { // No line breaks in buffer.
                return m_offset - OVERRUN;
            }
            for (int i = size - 1; i >= 0; i--) {
                if (m_lineNumberOffsets.peek(i) > m_offset) {
                    return i == size - 1 ? m_offset - OVERRUN : m_offset - m_lineNumberOffsets.peek(i + 1);
                }
            }
            return m_offset - m_lineNumberOffsets.peek();
        }
        return 0;
    }
    
    /**
     * Close the stream, releasing the buffer.
     */
    public void close() {
        if (m_buffer != null) {
            m_buffer.release();
            m_buffer = null;
        }
        m_isDone = false;
    }
    
    /**
     * Notify the observer.
     */
    public void notifyObserver() {
        if (m_observer != null) {
            m_observer.onStream(m_array, m_baseOffset, m_offset - m_baseOffset, true);
        }
    }
    
    /* Entity overlays. */
    
    /**
     * Overlay the input stream with an entity. After invoking this
     * method, the <code>next()</code> method will proceed to return
     * characters from the entity's replacement text until the
     * replacement text is exhausted.
     *
     * @param listener The error listener.
     * @param context The parser context.
     * @param entity The entity to be overlayed, not null.
     * @param includedDirect True if the overlay is directly included.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public void overlay(ErrorListener listener, ParserContext context, Entity entity, boolean includedDirect) throws IOException, TLException {
        if (entity.getName() != null) {
            m_mark = m_offset - entity.getName().length() - 2; // Move the mark before the entity reference.
        }
        if (m_bufferOverlay != null) {
            m_bufferOverlay = new BufferOverlay(listener,
                                                context,
                                                m_bufferOverlay,
                                                m_buffer.getSubSequence(m_offset, m_end),
                                                entity,
                                                includedDirect);
        } else {
            m_bufferOverlay = new BufferOverlay(listener,
                                                context,
                                                m_buffer.getSubSequence(m_offset, m_end),
                                                entity,
                                                includedDirect);
        }
        read(0, false);
    }
    
    /**
     * Mark the base offset.
     */
    public final void markBase() {
        m_baseOffset = m_offset;
    }
    
    /* Draining the buffer. */
    
    /**
     * Transfer the entire remainder of the input to the writer
     * specified.
     *
     * @param writer The destination writer.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    public void drain(Writer writer) throws IOException, TLException {
        if (m_offset < m_end) {
            writer.write(m_array, m_offset, m_end - m_offset);
        }
        read(0, false);
        while (m_array[OVERRUN] != (char) -1) {
            writer.write(m_array, m_offset, m_end - m_offset);
            read(0, false);
        }
        m_offset = 0;
        m_end = 0;
    }
    
    /* Internals. */
    
    /**
     * Read a block of characters onto the end of the buffer. This method
     * must leave m_array and m_offset pointing into the buffer so that
     * <code>lookahead(0)</code> returns the current character. The end of
     * stream is represented as an EOF character denoting the end of the
     * buffer.
     *
     * @param offset The number of unread characters to keep in addition
     *   to the overrun.
     * @param doNotDiscard True if the characters between the mark and the
     *   current offset are to be buffered.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    protected void read(int offset, boolean doNotDiscard) throws IOException, TLException {
        assert offset < OVERRUN : "BufferingStream::read(): offset is excessive.";
        assert m_bufferAllocator != null : "BufferingStream::read(): m_bufferAllocator is null.";
        assert m_buffer != null : "BufferingStream::read(): m_buffer is null.";
        assert m_array != null : "BufferingStream::read(): m_array is null.";
        assert m_array[0] != (char) -1 : "BufferingStream::read(): stream at EOF.";

        // Maintain line tracking.
        if (m_trackLineNumbers) {
            m_baseLineNumber += m_lineNumberOffsets.getSize();
            m_lineNumberOffsets.clear();
        }

        // Notify observer before the buffer contents change.
        if (m_observer != null) {
            m_observer.onStream(m_array, m_baseOffset, (m_mark > 0 ? Math.min(m_mark, m_end) : m_end) - m_baseOffset, false);
        }

        // If the buffer is shared with other users, then switch to a new
        // underlying array; otherwise reuse the current one. In both cases
        // the overrun is carried over to the start of the array.
        if (m_buffer.getNumberOfUsers() > 1) {
            if (doNotDiscard) {
                buffer();
            }
            Buffer buffer = m_bufferAllocator.acquire(DEFAULT_BUFFER_SIZE);
            if (m_end > OVERRUN) {
                System.arraycopy(m_array, m_end - OVERRUN - offset, buffer.getArray(), 0, OVERRUN + offset);
            }
            m_array = buffer.getArray();
            m_buffer.release();
            m_buffer = buffer;
        } else {
            if (doNotDiscard) {
                buffer();
            }
            // Move old buffer contents back, preserving the buffering stream model.
            if (m_end > OVERRUN) {
                System.arraycopy(m_array, m_end - OVERRUN - offset, m_array, 0, OVERRUN + offset);
            }
        }

        int length;
        int oldOffset = m_offset;
        m_offset = m_buffer.getOffset() + OVERRUN;
        m_baseOffset = m_offset;
        m_replacementTextEnd = UNSET_MARK;
        if (m_bufferOverlay != null) { // Read from overlay.
            Entity entity = m_bufferOverlay.m_entity;
            length = m_buffer.getLength() - oldOffset - offset;
            m_end = m_bufferOverlay.overlay(m_array, OVERRUN + offset, length);
            m_replacementTextEnd = m_bufferOverlay.isIncludedDirect() ? UNSET_MARK : m_offset + m_bufferOverlay.m_length;
            if (m_end < length) {
                m_bufferOverlay.release();
                m_bufferOverlay = m_bufferOverlay.getParent();
            }
            m_isFinalReplacement = entity.isFinal() || m_isFinalReplacement;
        } else { // Read from underlying reader.
            length = !m_isDone ? m_buffer.getLength() - m_offset - offset : -1;
            m_end = m_isDone ? -1 : m_reader.read(m_array, m_offset + offset, length); // Returns -1 on EOF.
            if (m_end > 0) {
                normalize(offset);
            }
        }
        
        // Read in the EOF character, if necessary.
        if (m_end == -1) {
            m_isDone = true;
            if (offset > 0) {
                // Signal an EOF while fetching in the middle of a read.
                m_end = m_offset + offset;
            } else {
                // Mark the end of the stream at the current offset.
                m_array[m_offset] = (char) -1;
                m_end = 1;
            }
        } else {
            m_end += m_offset + offset;
            if (m_end < DEFAULT_BUFFER_SIZE) {
                m_array[m_end] = (char) 0;
            }
        }
        
        // Maintain line tracking.
        if (m_trackLineNumbers) {
            for (int i = m_offset; i < m_end; i++) {
                if (m_array[i] == '\n') {
                    m_lineNumberOffsets.push(i);
                }
            }
        }
    }
    
    /**
     * Copy the characters between the mark and the current offset into
     * the string buffer and move the mark to the start of the overrun.
     */
    protected void buffer() {
        if (m_unsyncStringBuffer == null) {
            m_unsyncStringBuffer = new UnsyncStringBuffer(DEFAULT_BUFFER_SIZE);
        }
        m_unsyncStringBuffer.append(m_array, m_mark, m_offset - m_mark);
        m_mark = OVERRUN;
    }
    
    
    /**
     * Determine whether or not the buffer contains carriage returns.
     * This method is for error checking.
     *
     * @return True if the buffer contains carriage returns, false if not.
     */
    private boolean containsCR() {
        for (int i = m_offset; i < m_end; i++) {
            if (m_array[i] == '\r') {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Normalize CR sequences to LF. The basic rule is that CR is
     * translated to LF, unless it is part of a CR LF sequence, in
     * which case it is deleted. Thus, CR LF is converted to LF.
     *
     * @param length The number of carried-over characters preceding
     *   the newly read ones.
     */
    protected void normalize(int length) {
        int end = m_end + OVERRUN;
        for (int i = OVERRUN + length - 1; i < end; i++) {
            assert i < m_array.length : "BufferingStream::read(): array index i " + i + " out of range " + m_array.length + ".";
            if (m_array[i] == '\r') {
                if (i + 1 < m_end + m_offset && m_array[i + 1] == '\n') {
                    System.arraycopy(m_array, i + 1, m_array, i, end - i - 1 + length);
                    m_end--;
                } else if (i + 1 == end) {
                    m_end--;
                } else {
                    m_array[i] = '\n';
                }
            }
        }
        assert !containsCR() : "BufferingStream::read(): normalized buffer still contains carriage returns.";
    }
    
    /**
     * Get the entity name following the escape character, up to the
     * terminating semicolon.
     *
     * @param listener The error listener.
     * @return The entity reference, or null if the end of file is reached.
     * @throws IOException on I/O errors.
     * @throws TLException on errors.
     */
    private CharArrayReference getEntityName(ErrorListener listener) throws IOException, TLException {
        int offset = m_offset;
        boolean clean = false;
        while (m_offset < m_end) {
            char character = m_array[m_offset];
            if (character == ';') {
                clean = true;
                break;
            } else if (character == '#' || CharacterClasses.isHexidecimalCharacter(character) || CharacterClasses.isNameCharacter(character)) {
                m_offset++;
            } else {
                listener.locateAt(getLineNumber(), getLineOffset() - offset);
                listener.error(WellFormedException.illegalEntity(new String(m_array, offset, m_offset - offset)));
                return new CharArraySequence(m_array, offset, m_offset - offset);
            }
        }
        if (!clean) { // The name extends past the buffer.
            if (!m_isBuffered) {
                if (m_unsyncStringBuffer != null) {
                    m_unsyncStringBuffer.clear();
                } else {
                    m_unsyncStringBuffer = new UnsyncStringBuffer();
                }
                m_isBuffered = true;
            }
            UnsyncStringBuffer buffer = new UnsyncStringBuffer().append(m_array, offset, m_end - offset);
            while (!clean) {
                m_mark = m_offset;
                read(0, true);
                if (m_isDone) {
                    listener.locateAt(getLineNumber(), getLineOffset());
                    listener.error(WellFormedException.unexpectedEndOfFile());
                    return null;
                }
                int mark = m_offset;
                while (m_offset < m_end) {
                    char character = m_array[m_offset];
                    if (character == ';') {
                        clean = true;
                        buffer.append(m_array, mark, m_offset - mark);
                        break;
                    } else if (character == '#' || CharacterClasses.isHexidecimalCharacter(character) || CharacterClasses.isNameCharacter(character)) {
                        m_offset++;
                    } else {
                        listener.locateAt(getLineNumber(), getLineOffset() - offset);
                        listener.error(WellFormedException.illegalEntity(new String(m_array, offset, m_offset - offset)));
                        buffer.append(m_array, mark, m_offset - mark);
                        return buffer;
                    }
                }
            }
            m_offset++;
            return buffer;
        }
        m_offset++;
        return new CharString(m_array, offset, m_offset - offset - 1);
    }
    
    /**
     * Retrieve the entity. This method retrieves the entity by its name. If an entity
     * is not bound, an unresolved entity object is returned as a substitute.
     *
     * @param entityProvider The entity provider.
     * @param listener The error listener.
     * @param entityName The entity name.
     * @param isParameter True if the entity is a parameter entity.
     * @return An entity, or a fallback entity if the name is illegal.
     * @throws TLException on errors.
     */
    private Entity retrieveEntity(EntityProvider entityProvider, ErrorListener listener, CharArrayReference entityName, boolean isParameter) throws TLException {
        assert entityProvider != null : "BufferingStream::retrieveEntity(): entityProvider is null.";
        assert entityName != null : "BufferingStream::retrieveEntity(): entityName is null.";
        int length = entityName.length();
        if (length > 0) {
            if (length > 1 && entityName.charAt(0) == '#') { // Character reference.
                if (m_characterReference.interpret(entityName)) {
                    return m_characterReference;
                } else {
                    listener.error(WellFormedException.illegalCharacterEntity(entityName.toString()));
                    return FALLBACK;
                }
            } else {
                boolean legal = CharacterClasses.isLegalNameStart(entityName.charAt(0));
                for (int i = 1; legal && i < length; i++) {
                    legal = CharacterClasses.isNameCharacter(entityName.charAt(i));
                }
                if (legal) { // Legal name.
                    Entity entity = entityProvider.retrieve(entityName, isParameter);
                    if (entity == null) {
                        entity = new UnresolvedEntity(entityName, isParameter);
                    }
                    return entity;
                }
            }
        }
        listener.locateAt(getLineNumber(), getLineOffset());
        listener.error(WellFormedException.illegalEntity(entityName.toString()));
        return FALLBACK;
    }
}
