/*
 * Represents an internal general entity whose name and replacement text are fixed at construction.
 * When no markup flag is passed, it is derived by running ContentValidator over the value.
 * getValue serves either a clamped subsequence or a new character iterator over the same text, and
 * after markInvalid every iterator request first reports a content mismatch to the listener.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.MutableBoolean;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

public class GeneralEntity extends AbstractEntity
{
    private final CharArrayReference m_name;
    protected final CharArrayReference m_value;
    /**
     * Set once in the constructor, either by the caller or by isMarkup(value), and returned by
     * isIncludedAsMarkup.
     */
    private boolean m_isMarkup;
    /**
     * Set only through markInvalid and never cleared.
     */
    private boolean m_isInvalid;

    public GeneralEntity(String name, String value)
    {
        this(new CharString(name), new CharString(value));
    }

    public GeneralEntity(CharArrayReference name, CharArrayReference value)
    {
        this(name, value, isMarkup(value));
    }

    public GeneralEntity(String name, String value, boolean isMarkup)
    {
        this(new CharString(name), new CharString(value), isMarkup);
    }

    public GeneralEntity(CharArrayReference name, CharArrayReference value, boolean isMarkup)
    {
        assert name != null;
        assert value != null;

        m_name = name;
        m_value = value;
        m_isMarkup = isMarkup;
    }

//IMPLEMENTATIONS OF THE Entity INTERFACE
    public final boolean isGeneral()
    {
        return true;
    }

    public boolean isFinal()
    {
        return false;
    }

    public final boolean isParameter()
    {
        return false;
    }

    public final boolean isExternal()
    {
        return false;
    }

    public boolean isParsed()
    {
        return true;
    }

    public final CharArrayReference getName()
    {
        return m_name;
    }

    public CharArrayReference getValue(ErrorListener listener,
                                       ParserContext context,
                                       int start,
                                       int length,
                                       boolean addSpaces) throws TLException
    {
        // General entities are never padded with spaces; the assertion enforces this only when
        // assertions are enabled, otherwise the flag is ignored. The end is clamped to the value
        // length, so a 5-character value with start 2 and length 10 gives characters 2 to 4.
        assert ! addSpaces : "GeneralEntity::getValue(): whitespace included in general entity.";

        return m_value.getSubSequence(start, Math.min(start + length, m_value.length()));
    }

    public CharacterIterator getValue(ParserContext context,
                                      ErrorListener listener,
                                      boolean addSpaces) throws TLException
    {
        if (m_isInvalid)
        {
            /* the entity was flagged through markInvalid() */
            listener.error(WellFormedException.entityContentMismatch(m_name.toString(),
                                                                     m_value.toString()));
        }

        // Each call returns a new iterator with its own offset; unlike the external parameter
        // entity's iterator it adds no spaces, and peek returns -1 past the end.
        CharacterIterator iterator = new CharacterIterator()
        {
            int m_offset = 0;
            final int m_length = m_value.length();

            public boolean hasNext()
            {
                return m_offset < m_length;
            }

            public char next()
            {
                return m_value.charAt(m_offset++);
            }

            public int peek(int offset)
            {
                int index = m_offset + offset;

                if (index < m_length)
                {
                    return m_value.charAt(index);
                }
                else
                {
                    return -1;
                }
            }

            public void backup()
            {
                // Steps back by one without a lower bound check, so it has to follow a next call.
                --m_offset;
            }
        };

        return iterator;
    }

    public boolean isBuiltIn()
    {
        return false;
    }

    public final boolean isResolved()
    {
        return true;
    }

    public final boolean isIncludedAsMarkup()
    {
        return m_isMarkup;
    }

//IMPLEMENTATIONS OF THE Object INTERFACE
    @Override
    protected String describe()
    {
        return "General Entity [" + m_name + "]";
    }

    @Override
    public String toString()
    {
        return m_name + " = " + m_value;
    }

// ENTITY MANIPULATION INTERFACE
    public final void markInvalid()
    {
        m_isInvalid = true;
    }

// ANALYSIS
    private static boolean isMarkup(CharArrayReference reference)
    {
        // The flag starts false, so the value counts as markup only if ContentValidator.validate
        // sets it.
        MutableBoolean flag = new MutableBoolean(false);

        ContentValidator.validate(reference, flag);

        return flag.getBooleanValue();
    }
}
