/*
 * Parses the restricted XPath subset of identity-constraint selector and field expressions into a
 * KeyPattern. Call initialize to start a fresh pattern, then parseSelector and parseField, then
 * associate, which hands the pattern to an IdentityConstraint and clears it, so initialize must
 * run again before the next constraint. Each expression is a '|'-separated list of paths:
 * parsePath reads an optional leading './/' and '/'-separated steps, parseStep reads '.' or a name
 * test, and parseNameTest reads an '@' or axis prefix and then a wildcard, prefixed name or plain
 * name. Syntax problems raise ParseException internally and are reported through the validation
 * context as one selector or field error.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyPattern;
import com.drabenix.xml.parser.PrefixMapping;

import java.text.ParseException;

public class RestrictedXPathParser
{
    protected final ValidationContext m_validationContext;
    /**
     * Pattern under construction: null until initialize and again after associate, so parsing
     * needs initialize first.
     */
    protected KeyPattern m_keyPattern;
    /**
     * One reusable window over the expression's characters. It is retargeted and repositioned to
     * present a prefix or local part to the prefix scope and the name table, with no new sequence
     * per name.
     */
    protected final CharArraySequence m_sequence;


    /**
     * The '*' wildcard. It is used as both namespace and local part for a bare '*', and as the
     * local part for 'prefix:*'.
     */
    private static final CharArrayReference ANY =
        new CharString("*");

    /**
     * Axis prefixes matched literally at the start of a step; attribute:: counts only in field
     * paths.
     */
    private static final char[] ATTRIBUTE_AXIS =
        "attribute::".toCharArray();

    private static final char[] CHILD_AXIS =
        "child::".toCharArray();


    public
    RestrictedXPathParser(
        ValidationContext context)
    {
        assert(context != null) : "RestrictedXPathParser::initialize(): validationContext is null.";

        m_validationContext = context;
        // Starts with no array; parseNameTest retargets it to the current expression's array
        // before each use.
        m_sequence = new CharArraySequence(null, 0, 0);
    }


    public final void
    initialize()
    {
        m_keyPattern = new KeyPattern();
    }


    public void
    parseSelector(
        CharArrayReference selector)
        throws ValidationException
    {
        assert(selector != null) : "RestrictedXPathParser::parseSelector(): selector is null.";

        char[] array = selector.getArray();
        int current = selector.getOffset();
        int limit = current + selector.getLength();

        try
        {
            // Each '|' alternative begins its own selector in the pattern before its path is
            // parsed.
            m_keyPattern.newSelector();

            // element is true, so '@' and 'attribute::' are not recognized and a selector step
            // like '@a' fails as a name test.
            current = parsePath(true, array, current, limit);

            // After a path, only whitespace or '|' may follow; anything else reports a selector
            // error once and ends the parse.
            while (current < limit)
            {
                if (CharacterClasses.isWhitespace(array[current]))
                {
                    current++;
                }
                else if (array[current] == '|')
                {
                    m_keyPattern.newSelector();
                    // The pre-increment moves past the '|' before the next alternative is parsed.
                    current = parsePath(true, array, ++current, limit);
                }
                else
                {
                    m_validationContext.error(SchemaComponentConstraint.selectorValueOk(selector.toString()));
                    break;
                }
            }
        }
        catch (ParseException exception)
        {
            // A failure in any alternative gives the same selector error; selectors added for
            // earlier alternatives stay in the pattern.
            m_validationContext.error(SchemaComponentConstraint.selectorValueOk(selector.toString()));
        }
    }


    public void
    parseField(
        int index,
        CharArrayReference field)
        throws ValidationException
    {
        assert(field != null) : "RestrictedXPathParser::parseSelector(): field is null.";

        char[] array = field.getArray();
        int current = field.getOffset();
        int limit = current + field.getLength();

        try
        {
            // All alternatives of one field expression go to the same field index.
            m_keyPattern.newKeyField(index);

            // element is false, so field steps may test attributes through '@' or 'attribute::'.
            current = parsePath(false, array, current, limit);

            // Same trailing rule as for selectors: only whitespace or '|' may follow a path, and
            // anything else reports one field error and ends the parse.
            while (current < limit)
            {
                if (CharacterClasses.isWhitespace(array[current]))
                {
                    current++;
                }
                else if (array[current] == '|')
                {
                    m_keyPattern.newKeyField(index);
                    current = parsePath(false, array, ++current, limit);
                }
                else
                {
                    m_validationContext.error(SchemaComponentConstraint.fieldsValueOk(field.toString()));
                    break;
                }
            }
        }
        catch (ParseException exception)
        {
            m_validationContext.error(SchemaComponentConstraint.fieldsValueOk(field.toString()));
        }
    }


    public final void
    associate(
        IdentityConstraint constraint)
    {
        assert(constraint != null) : "RestrictedXPathParser::associate(): identityConstraint is null.";
        assert(m_keyPattern != null) : "RestrictedXPathParser::associate(): m_keyPattern is null.";

        // Clearing the field gives the constraint sole use of this pattern; a later parse without
        // initialize would find no pattern.
        constraint.associate(m_keyPattern);
        m_keyPattern = null;
    }


    protected int
    parsePath(
        boolean element,
        char[] array,
        int current,
        int limit)
        throws ParseException
    {
        // Leading whitespace is skipped before the optional './/' prefix is checked.
        while ((current < limit) && (CharacterClasses.isWhitespace(array[current])))
        {
            current++;
        }

        // A leading './/' marks the path as matching descendants; for './/a' matchDescendant is
        // called and parsing goes on at 'a'. A './' with one slash is consumed without effect, and
        // a '.' not followed by '/' is stepped back so parseStep reads it as a self step.
        if ((current < limit) && (array[current] == '.'))
        {
            current++;

            if ((current < limit) && (array[current] == '/'))
            {
                current++;

                if ((current < limit) && (array[current] == '/'))
                {
                    m_keyPattern.matchDescendant();

                    current++;
                }
            }
            else
            {
                current--;
            }
        }

        // At least one step is required; an empty path reaches parseNameTest with nothing to read
        // and throws.
        current = parseStep(element, array, current, limit);

        // Each '/' introduces one more step, and whitespace before it is skipped. A '//' in the
        // middle, as in 'a//b', leaves a step starting with '/', which parseNameTest rejects.
        while (true)
        {
            while ((current < limit) && (CharacterClasses.isWhitespace(array[current])))
            {
                current++;
            }

            if ((current < limit) && (array[current] == '/'))
            {
                current++;
                current = parseStep(element, array, current, limit);
            }
            else
            {
                break;
            }
        }

        // Returns the index of the first character not consumed, such as a '|' or stray text, for
        // the caller's trailing check.
        return current;
    }


    protected int
    parseStep(
        boolean element,
        char[] array,
        int current,
        int limit)
        throws ParseException
    {
        while ((current < limit) && (CharacterClasses.isWhitespace(array[current])))
        {
            current++;
        }

        // A '.' is consumed as a self step without any call on the key pattern.
        if ((current < limit) && (array[current] == '.'))
        {
            current++;
        }
        else
        {
            current = parseNameTest(element, array, current, limit);
        }

        return current;
    }


    protected int
    parseNameTest(
        boolean element,
        char[] array,
        int current,
        int limit)
        throws ParseException
    {
        assert(array != null) : "RestrictedXPathParser::parseNameTest(): array is null.";
        assert((current >= 0) && (current < array.length)) : "RestrictedXPathParser::parseNameTest(): start out of range.";

        boolean attribute = false;

        // Only field paths may test attributes: a leading '@' or 'attribute::' marks the step as
        // an attribute test.
        if (!element)
        {
            attribute = (current < limit) && (array[current] == '@');

            if (attribute)
            {
                current++;
            }
            else if (((limit - current) >= ATTRIBUTE_AXIS.length) &&
                     (Strings.equalsSubsequence(array, current, current + ATTRIBUTE_AXIS.length, ATTRIBUTE_AXIS)))
            {
                current += ATTRIBUTE_AXIS.length;
                attribute = true;
            }
        }

        // 'child::' is skipped only when the step is not already an attribute test.
        if (!attribute && (((limit - current) >= CHILD_AXIS.length) &&
            Strings.equalsSubsequence(array, current, current + CHILD_AXIS.length, CHILD_AXIS)))
        {
            current += CHILD_AXIS.length;
        }

        // Start of the whole name including any prefix; the prefix and local part are cut from
        // here.
        int localPartBegin = current;

        QNameTable table = m_validationContext.getNameTable();

        if (current < limit)
        {
            // A bare '*' matches any element or attribute, with ANY as both namespace and local
            // part.
            if (array[current] == '*')
            {
                m_keyPattern.select(attribute, table.get(ANY, ANY));
                current++;
            }
            else if (CharacterClasses.isLegalNameStart(array[current]))
            {
                int localPartEnd = -1;

                // Scans name characters and records the position of a single ':'; a second colon
                // throws. The scan stops just past the name, so current ends one beyond its last
                // character.
                while (++current < limit)
                {
                    if (!CharacterClasses.isNameCharacter(array[current]))
                    {
                        break;
                    }
                    else if (array[current] == ':')
                    {
                        if (localPartEnd >= 0)
                        {
                            throw new ParseException("NameTest", current);
                        }

                        localPartEnd = current;
                    }
                }

                // get the current scope for prefix resolution, if required

                PrefixMapping scope = m_validationContext.getInScopePrefixes();

                // are we looking for a prefixed wildcard?

                if (localPartEnd == current - 1)
                {
                    if ((current < limit) && (array[current] == '*'))
                    {
                        m_sequence.retarget(array);
                        m_sequence.reposition(localPartBegin, localPartEnd - localPartBegin);

                        // resolve the prefix to its namespace URI; an unbound prefix is a parse error

                        CharArrayReference prefix = scope.get(m_sequence);

                        if (prefix == null)
                        {
                            throw new ParseException(m_sequence.toString(), localPartBegin);
                        }

                        m_keyPattern.select(attribute, table.get(prefix, ANY));

                        current++;
                    }
                    else
                    {
                        // A colon with neither a local part nor '*' after it, as in 'p:/', is a
                        // parse error.
                        throw new ParseException("NameTest", current);
                    }
                }
                else if (localPartEnd >= 0)
                {
                    m_sequence.retarget(array);
                    m_sequence.reposition(localPartBegin, localPartEnd - localPartBegin);

                    // resolve the prefix to its namespace URI; an unbound prefix is a parse error

                    CharArrayReference prefix = scope.get(m_sequence);

                    if (prefix == null)
                    {
                        throw new ParseException(m_sequence.toString(), localPartBegin);
                    }

                    m_sequence.reposition(localPartEnd + 1, current - localPartEnd - 1);
                    m_keyPattern.select(attribute, table.get(prefix, m_sequence));
                }
                else
                {
                    m_sequence.retarget(array);
                    m_sequence.reposition(localPartBegin, current - localPartBegin);

                    // attribute name references are never in the default namespace

                    CharArrayReference prefix = null;

                    if (!attribute)
                    {
                        // the default namespace is in scope with null prefix

                        prefix = scope.get(null);
                    }

                    m_keyPattern.select(attribute, table.get(prefix, m_sequence));
                }
            }
            else
            {
                // The step starts with a character that is neither '*' nor a legal name start,
                // such as a digit or '/'.
                throw new ParseException("NameTest", current);
            }
        }
        else
        {
            // No characters remain for a name test, as after a trailing '/' or '|'.
            throw new ParseException("NameTest", current);
        }

        // Returns the index just past the name test for the caller to continue from.
        return current;
    }


}
