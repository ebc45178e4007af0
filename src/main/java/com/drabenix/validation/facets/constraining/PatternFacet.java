/*
 * Restricts a component's values to those fully matched by a regular expression, after each '&' in
 * the pattern text is escaped to "&#38;" and the expression is compiled, with compile failures
 * reported through the validation context. validate matches a value, reports a mismatch through
 * RestrictionFacet.error, and then hands the same value to any chained facet in next, so every
 * chained pattern is checked. merge either appends another pattern to that chain or folds it into
 * a single alternation and recompiles. sample fills an empty typed value from the expression.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.regexp.RegularExpression;
import com.drabenix.util.regexp.compile.CompileException;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;

/**
 * This is a restriction of a <code>FacetOwner</code> that limits its values to those that match a regular expression.
 *
 */
public
class PatternFacet
    extends RestrictionFacet
{
    /**
     * Compared against other.getClassId() in merge to recognise a pattern facet before casting it.
     */
    public static final int CLASS = 70;
    
    /**
     * This is the name of the facet, as <q>pattern</q>.
     */
    public static final CharArrayReference NAME = new CharString("pattern");
    
    public
    PatternFacet(ValidationContext context, SchemaComponent owner, CharArrayReference pattern)
        throws ValidationException
    {
        super(owner);
        original = pattern;
        this.pattern = new RegularExpression(correct(pattern));
        compile(context);
    }
    
    /**
     * Takes an already compiled expression as given, without escaping or compiling, which is how
     * copy reuses this facet's expression for a new owner.
     */
    protected
    PatternFacet(SchemaComponent owner, CharArrayReference original, RegularExpression pattern)
    {
        super(owner);
        this.original = original;
        this.pattern  = pattern;
    }
    

    public
    void sample(TypedValue src, SampleParameters context)
    {
        // Only an empty value receives a sample, so a value already attached is kept.
        if (src .isEmpty())
        {
            src.attach(this.pattern.getSample());
        }
    }

    public
    int getClassId()
    {
        return PatternFacet.CLASS;
    }
    
    /**
     * Checks an <code>CharArrayReference</code> value against the <code>RegularExpression</code>
     */
    public
    void validate(ValidationContext context, CharArrayReference value, TypeAnnotation type)
        throws ValidationException
    {
        // A null value is treated as a mismatch; the reported pattern is the un-escaped original
        // text, not the escaped form that was compiled.
        if ((value == null) || (!this.pattern.match(value)))
        {
            RestrictionFacet.error(
                context,
                ValidationConstraint.patternInvalid(
                    value != null ? value.toString() : null,
                    this.original.toString()));
        }
        // The chained facet runs even after a mismatch whenever the context records the error
        // instead of throwing.
        if (this.next != null) 
        {
            this.next.validate(context, value, type);
        }
    }
    
    /**
     * Merges a pattern into the current pattern. Patterns merged while
     * restricting are <b>ANDed</b>; otherwise they are <b>ORed</b> into one.
     */
    public
    boolean merge(ValidationContext context, ValidationFacet other, boolean doingRestriction)
        throws ValidationException
    {
        boolean answer = false;
        
        if (other.getClassId() == PatternFacet.CLASS)
        {
            if (doingRestriction)
            {
                // The first restricting pattern becomes next, and later ones are passed down
                // recursively, giving a list of patterns that must all match.
                if (this.next == null) {
                    this.next = (PatternFacet)other.copy(this.getSchemaComponent());
                }
                else {
                    this.next.merge(context, other, doingRestriction);
                }
                answer = true;
            }
            else
            {
                PatternFacet otherPattern = (PatternFacet)other;
                // The 3 extra characters are '(', '|' and ')'; for "a" and "b" the result is
                // "(a|b)", length 1 + 1 + 3 = 5.
                int maxLength = this.original.length() + otherPattern.original.length() + 3;
                UnsyncStringBuffer buffer = new UnsyncStringBuffer(maxLength);
                buffer.append('(');
                buffer.append(this.original);
                buffer.append('|');
                buffer.append(otherPattern.original);
                buffer.append(')');
                this.original = buffer;
                // original keeps the combined un-escaped text, and correct escapes the whole
                // buffer again before compiling.
                this.pattern  = new RegularExpression(correct(buffer));
                this.compile(context);
                answer = true;
            }
        }
        // Stays false when other is not a pattern facet, so no merge happened.
        return answer;
    }

    public
    ValidationFacet copy(SchemaComponent owner)
    {
        return new PatternFacet(owner, this.original, this.pattern);
    }
    
    public final
    CharArrayReference getName()
    {
        return PatternFacet.NAME;
    }
    
    private
    void compile(ValidationContext context)
        throws ValidationException
    {
        try
        {
            this.pattern.compile();
        }
        catch (CompileException e)
        {
            context.error(
                SchemaRepresentationConstraint.invalidPattern(e, 
                this.getSchemaComponent().toString(), e.getAnnotatedForm()));
        }
    }
    
    /**
     * Replaces each '&' with "&#38;"; for example "a&b" becomes "a&#38;b". When there is no '&',
     * the argument itself is returned and no buffer is allocated.
     */
    private static
    CharArrayReference correct(CharArrayReference string)
    {
        UnsyncStringBuffer buffer     = null;
        int                startIndex = 0;
        int                length     = string.length();
        // For "a&b&": the '&' at index 1 appends "a" and "&#38;", then startIndex becomes 2; the
        // '&' at index 3 appends "b" and "&#38;", then startIndex becomes 4. The result is
        // "a&#38;b&#38;".
        int                badIndex   = string.indexOf('&');
        while (badIndex >= 0)
        {
            if (buffer == null)
            {
                buffer = new UnsyncStringBuffer(length + 8);
            }
            buffer.append(string, startIndex, badIndex - startIndex);
            buffer.append("&#38;");
            startIndex = badIndex + 1;
            badIndex = string.indexOf('&', startIndex);
        }
        if (buffer != null)
        {
            // Appends the tail after the last '&', which is empty when the string ends with '&'.
            buffer.append(string, startIndex, length - startIndex);
            string = buffer;
        }
        return string;
    }
                                                        
    /**
     * The original, un-escaped form of the regular expression.
     */
    private CharArrayReference original;

    /**
     * The regular expression against which each member of the value space is
     * matched.
     */
    private RegularExpression pattern;

    /**
     * The next pattern facet in this owner, if any. 
     */
    private PatternFacet next;
}
