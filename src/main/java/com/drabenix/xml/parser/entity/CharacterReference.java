package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

/**
 * A reusable character reference: interpret() reads "#65" or "#x41", and the value is the one
 * character, or the surrogate pair of a character above U+FFFF.
 */
public class CharacterReference extends AbstractEntity {

    private final UnsyncStringBuffer m_name = new UnsyncStringBuffer(16);

    private final char[] m_value = new char[2];

    private int m_length;

    /**
     * Reads a reference name.
     *
     * @param name "#" and decimal digits, or "#x" and hexadecimal digits.
     * @return false for bad digits or a code point that is not an XML character.
     */
    public boolean interpret(CharArrayReference name) {
	assert name != null : "CharacterReference::interpret(): name is null.";

	m_name.clear();
	m_name.append(name);
	m_length = 0;

	int length = name.length();
	if (length < 2 || name.charAt(0) != '#')
	    return false;

	boolean hex = name.charAt(1) == 'x';
	int start = hex ? 2 : 1;
	if (start >= length)
	    return false;

	int codePoint = 0;
	for (int i = start; i < length; ++i) {
	    int digit = Character.digit(name.charAt(i), hex ? 16 : 10);
	    if (digit < 0 || name.charAt(i) > (hex ? 'f' : '9'))
		return false;
	    codePoint = codePoint * (hex ? 16 : 10) + digit;
	    if (codePoint > 0x10ffff)
		return false;
	}

	if (codePoint >= 0x10000) {
	    m_value[0] = Character.highSurrogate(codePoint);
	    m_value[1] = Character.lowSurrogate(codePoint);
	    m_length = 2;
	    return true;
	}

	if (!CharacterClasses.isSimpleStringCharacter((char) codePoint) ||
	    (codePoint >= 0xd800 && codePoint <= 0xdfff))
	    return false;

	m_value[0] = (char) codePoint;
	m_length = 1;
	return true;
    }

    /**
     * @return the interpreted name, including the '#'.
     */
    public CharArrayReference getName() {
	return m_name;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isGeneral()
     */
    public boolean isGeneral() {
	return true;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isFinal()
     */
    public boolean isFinal() {
	return true;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#isResolved()
     */
    public boolean isResolved() {
	return true;
    }

    /**
     * @see com.drabenix.xml.parser.Entity#getValue(ParserContext, ErrorListener, boolean)
     */
    public CharacterIterator getValue(ParserContext context, ErrorListener listener, boolean addSpaces) {
	final int length = m_length;
	final char c0 = m_value[0];
	final char c1 = m_value[1];

	return new CharacterIterator() {
	    int m_offset = 0;

	    public boolean hasNext() {
		return m_offset < length;
	    }

	    public char next() {
		return m_offset++ == 0 ? c0 : c1;
	    }

	    public int peek(int offset) {
		int index = m_offset + offset;
		return index < length ? (index == 0 ? c0 : c1) : -1;
	    }

	    public void backup() {
		--m_offset;
	    }
	};
    }

    /**
     * @see com.drabenix.xml.parser.Entity#getValue(ErrorListener, ParserContext, int, int, boolean)
     */
    public CharArrayReference getValue(ErrorListener listener, ParserContext context, int start, int length,
	boolean addSpaces) {
	int begin = Math.max(0, Math.min(start, m_length));
	int end = (int) Math.min((long) begin + Math.max(0, length), (long) m_length);
	return new CharArraySequence(m_value.clone(), begin, end - begin);
    }

    @Override
    protected String describe() {
	return "Character Reference [" + m_name + "]";
    }
}
