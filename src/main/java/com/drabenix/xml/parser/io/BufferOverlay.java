package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;

/**
 * The replacement text of an entity that a BufferingStream reads in place of its input,
 * followed by the unread input it displaced.
 */
public class BufferOverlay {

    /** The entity whose text this is. */
    final Entity m_entity;

    /** The number of replacement-text characters written by the last overlay call. */
    int m_length;

    private final BufferOverlay m_parent;

    private final boolean m_isIncludedDirect;

    private CharArrayReference m_text;

    private int m_textOffset;

    private CharArrayReference m_remainder;

    private int m_remainderOffset;

    /**
     * @param listener the error listener.
     * @param context the parser context.
     * @param parent the overlay this one interrupts.
     * @param remainder the unread input, copied here.
     * @param entity the entity.
     * @param includedDirect true if the overlay is directly included.
     * @throws TLException if the replacement text cannot be had.
     */
    public BufferOverlay(ErrorListener listener, ParserContext context, BufferOverlay parent,
	CharArrayReference remainder, Entity entity, boolean includedDirect) throws TLException {
	assert entity != null : "BufferOverlay(): entity is null.";

	m_parent = parent;
	m_entity = entity;
	m_isIncludedDirect = includedDirect;
	m_remainder = remainder != null ? remainder.copy(true) : CharArrayReference.NULL_REFERENCE;
	if (remainder != null)
	    remainder.release();
	m_text = entity.getValue(listener, context, 0, Integer.MAX_VALUE, false);
    }

    /**
     * @param listener the error listener.
     * @param context the parser context.
     * @param remainder the unread input, copied here.
     * @param entity the entity.
     * @param includedDirect true if the overlay is directly included.
     * @throws TLException if the replacement text cannot be had.
     */
    public BufferOverlay(ErrorListener listener, ParserContext context, CharArrayReference remainder, Entity entity,
	boolean includedDirect) throws TLException {
	this(listener, context, null, remainder, entity, includedDirect);
    }

    /**
     * Writes the rest of the replacement text, then the displaced input.
     *
     * @param array the destination.
     * @param offset the first index to write.
     * @param length the room available.
     * @return the number of characters written; less than length once exhausted.
     */
    public int overlay(char[] array, int offset, int length) {
	int fromText = Math.min(length, m_text.length() - m_textOffset);
	copy(m_text, m_textOffset, array, offset, fromText);
	m_textOffset += fromText;
	m_length = fromText;

	int fromRemainder = Math.min(length - fromText, m_remainder.length() - m_remainderOffset);
	copy(m_remainder, m_remainderOffset, array, offset + fromText, fromRemainder);
	m_remainderOffset += fromRemainder;

	return fromText + fromRemainder;
    }

    private static void copy(CharArrayReference source, int from, char[] array, int offset, int length) {
	if (length > 0)
	    System.arraycopy(source.getArray(), source.getOffset() + from, array, offset, length);
    }

    /**
     * @return true if the overlay is directly included.
     */
    public boolean isIncludedDirect() {
	return m_isIncludedDirect;
    }

    /**
     * Gives back the references held.
     */
    public void release() {
	m_text.release();
	m_remainder.release();
	m_text = CharArrayReference.NULL_REFERENCE;
	m_remainder = CharArrayReference.NULL_REFERENCE;
    }

    /**
     * @return the overlay this one interrupted, or null.
     */
    public BufferOverlay getParent() {
	return m_parent;
    }
}
