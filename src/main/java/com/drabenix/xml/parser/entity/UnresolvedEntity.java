package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * Stands in for a referenced name that was never declared. Asking for its text reports the
 * reference.
 */
public class UnresolvedEntity extends AbstractEntity {

    private final CharArrayReference m_name;

    private final boolean m_isParameter;

    private static final CharacterIterator EMPTY = new CharacterIterator() {
	public boolean hasNext() {
	    return false;
	}

	public char next() {
	    throw new java.util.NoSuchElementException();
	}

	public int peek(int offset) {
	    return -1;
	}

	public void backup() {
	}
    };

    /**
     * @param name the referenced name.
     * @param isParameter true for a parameter-entity reference.
     */
    public UnresolvedEntity(CharArrayReference name, boolean isParameter) {
	assert name != null : "UnresolvedEntity(): name is null.";

	m_name = name;
	m_isParameter = isParameter;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#getName()
     */
    public CharArrayReference getName() {
	return m_name;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isGeneral()
     */
    public boolean isGeneral() {
	return !m_isParameter;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isFinal()
     */
    public boolean isFinal() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isResolved()
     */
    public boolean isResolved() {
	return false;
    }

    /**
     * Reports that the entity must be declared, and returns an empty iterator.
     *
     * @see com.drabenix.xml.parser.Entity#getValue(ParserContext, ErrorListener, boolean)
     */
    public CharacterIterator getValue(ParserContext context, ErrorListener listener, boolean addSpaces) throws TLException {
	listener.error(WellFormedException.entityDeclared(m_name.toString()));
	return EMPTY;
    }

    /**
     * @return the empty reference, without reporting.
     * @see com.drabenix.xml.parser.Entity#getValue(ErrorListener, ParserContext, int, int, boolean)
     */
    public CharArrayReference getValue(ErrorListener listener, ParserContext context, int start, int length,
	boolean addSpaces) {
	return CharArrayReference.NULL_REFERENCE;
    }

    @Override
    protected String describe() {
	return "Unresolved Entity [" + m_name + "]";
    }
}
