package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.xml.types.TypedValue;

/**
 * This facet is used to make sure that the owner's value conforms to the
 * whitespace specifications required in whitespace preserve, collapse, or replace.
 * <ul>
 * <li><b>preserve</b>: this value should be left alone.
 * <li><b>replace</b>: tabs (0x9), line feeds (0xA), and carriage returns (0xD) should be
 *     replaced by spaces (0x20).
 * <li><b>collapse</b>: HT, LF, and CR should be replaced by spaces (0x20), and then
 *     a couple of things happen:
 *     <ul>
 *     <li>Leading and trailing spaces are removed.
 *     <li>(SP) (SP)+ sequences are collapsed to a single (SP).
 *     </ul>
 * </ul>
 * <p>
 * In addition to specifying the whitespace value, we must specify whether a
 * whitespace value, once set, can be modified by derivation methods.  In
 * general, the whitespace facet value can become more restrictive by
 * derivation.
 *  <ul>
 *  <li><code><i>preserve</i></code> can be superseded by 
 *      <code><i>replace</i></code> or 
 *      <code><i>collapse</i></code>.
 *  <li><code><i>replace</i></code> cannot be superseded by 
 *      <code><i>preserve</i></code>, but it can be superseded by 
 *      <code><i>collapse</i></code>.
 *  <li><code><i>collapse</i></code> cannot
 *      be superseded. 
 *  </ul>
 * <p>
 * Moreover, a whitespace value can be <b>marked</b> as <i>fixed</i>, which means
 * that it can no longer be changed by derivation.
 * 
 */
public 
class WhiteSpaceFacet
    extends RestrictionFacet
{    
    /**
     * The codes are not ordered by strictness: COLLAPSE is 1 and REPLACE is 2. For that reason
     * merge tests each case by name and never compares the numbers.
     */
    public static final int CLASS   = 293;
    public static final int PRESERVE = 0;
    public static final int COLLAPSE = 1;
    public static final int REPLACE  = 2;
    
    /**
     * Shared instances with no owner and no fixed flag.
     */
    public final static WhiteSpaceFacet PRESERVE_FACET = new WhiteSpaceFacet(WhiteSpaceFacet.PRESERVE, false);
    public final static WhiteSpaceFacet COLLAPSE_FACET = new WhiteSpaceFacet(WhiteSpaceFacet.COLLAPSE, false);
    public final static WhiteSpaceFacet REPLACE_FACET  = new WhiteSpaceFacet(WhiteSpaceFacet.REPLACE, false);
    
    /**
     * Creates a whitespace facet without an owner.
     */
    public
    WhiteSpaceFacet(int value, boolean fixed)
    {
        this(null, value, fixed);
    }
    
    public 
    WhiteSpaceFacet(SchemaComponent owner, int value, boolean fixed)
    {
        super(owner);
        // Checked only when assertions are enabled; otherwise any int is stored.
        assert ((value == WhiteSpaceFacet.PRESERVE) || 
                (value == WhiteSpaceFacet.COLLAPSE) || 
                (value == WhiteSpaceFacet.REPLACE)) : 
                "WhiteSpaceFacet(): value is not valid.";
        this.value = value;
        this.isFixed = fixed;
    }
    
    /**
     * Constructs a <code>WhiteSpaceFacet</code> from its value and fixed
     * attributes.
     */
    public
    WhiteSpaceFacet(
        ValidationContext  context,
        SchemaComponent    owner,
        CharArrayReference inheritedValue,
        CharArrayReference inheritedFixed)
        throws ValidationException
    {
        // If the value is null or not one of the three literals, the error goes to the context and
        // value keeps its default of 0, which is PRESERVE. The context must not be null.
        super(owner);
        this.parseValue(context, inheritedValue);
        this.parseFixed(context, inheritedFixed);
    }
    
    /**
     * Copies the given facet for another owner.
     */
    protected
    WhiteSpaceFacet(SchemaComponent owner, WhiteSpaceFacet from)
    {
        super(owner);
        this.value   = from.value;
        this.isFixed = from.isFixed;
    }
    
    // from ValidationFacet:
    
    public final
    void validate(ValidationContext context, CharArrayReference value, TypeAnnotation type)
    {
        // Whitespace is never checked as a value restriction, so any call to this method throws.
        throw new UnsupportedOperationException("validate");
    }
    
    public final
    int getClassId()
    {
        return WhiteSpaceFacet.CLASS;
    }
    
    /**
     * This is the opening to this whitespace facet change any existing
     * whitespace facet to the new facet.  However, when doing this we 
     * must make sure the new value is of a sufficient lower restriction --
     * <code><i>preserve</i></code> can be superseded by 
     * <code><i>replace</i></code> or 
     * <code><i>collapse</i></code>; while 
     * <code><i>replace</i></code> can only be superseded by 
     * <code><i>collapse</i></code>.
     * 
     * @return A boolean value which is <i>true</i> if the other facet is a
     *  whitespace facet, <i>false</i> otherwise.
     */
    public final
    boolean merge(ValidationContext context, ValidationFacet other, boolean restricting)
        throws ValidationException
    {
        // The fixed check comes first, so a fixed facet rejects every merge that changes its
        // value. Every whitespace facet returns true, whether or not an error was reported.
        assert(other != null) : "WhiteSpaceFacet::merge(): facet is null.";
        boolean answer = false;
        
        if (other.getClassId() == WhiteSpaceFacet.CLASS)
        {
            WhiteSpaceFacet otherWS = (WhiteSpaceFacet)other;
            // check fixed
            if (this.isFixed && (otherWS.value != this.value)) 
            {
                context.error(
                    SchemaComponentConstraint.fixedFacetModification(
                    this.getSchemaComponent().toString(), this.getName().toString()));
                answer = true;
            }
            else if ((value == WhiteSpaceFacet.COLLAPSE) && (otherWS.value != WhiteSpaceFacet.COLLAPSE))
            {
                // Not a valid restriction
                context.error(SchemaComponentConstraint.whiteSpaceValidRestriction(this.getName().toString(), 
                    this.getSchemaComponent().toString()));
                answer = true;
            }
            else if ((value == WhiteSpaceFacet.REPLACE) && (otherWS.value == WhiteSpaceFacet.PRESERVE))
            {
                // Not a valid restriction
                context.error(SchemaComponentConstraint.whiteSpaceValidRestriction(this.getName().toString(), 
                    this.getSchemaComponent().toString()));
                answer = true;
            }
            else
            {
                // OK, so far..
                this.value   = otherWS.value;
                // A fixed flag is kept, and taking the other facet's flag can only set it.
                this.isFixed = this.isFixed || otherWS.isFixed;
                answer = true;
            }
        }
        return answer;
    }
    
    /**
     * This facet returns a a copy of itself, for use in another owner.
     */
    public final
    ValidationFacet copy(SchemaComponent owner)
    {
        return new WhiteSpaceFacet(owner, this);
    }
    
    public final
    CharArrayReference getName()
    {
        return WhiteSpaceFacet.NAME;
    }
    
    public
    void sample(TypedValue src, SampleParameters context)
    {
        // No case attaches anything, so a whitespace facet never adds a sample.
        switch (this.value)
        {
        case PRESERVE: break;
        }
    }
   
    public final
    int getValue()
    {
        return this.value;
    }
    
    /**
     * Sets the whitespace value from the given literal.
     */
    protected
    void parseValue(ValidationContext context, CharArrayReference value)
        throws ValidationException
    {
        CharArrayReference whiteSpace = null;
        try
        {
            if (value != null) 
            {
                // The literal is trimmed before the comparison, so " collapse " is accepted. The
                // error message uses the untrimmed text.
                whiteSpace = Strings.trim(value);
                if (whiteSpace.equals(WhiteSpaceFacet.PRESERVE_LITERAL)) 
                {
                    this.value = WhiteSpaceFacet.PRESERVE;
                }
                else if (whiteSpace.equals(WhiteSpaceFacet.REPLACE_LITERAL)) 
                {
                    this.value = WhiteSpaceFacet.REPLACE;
                }
                else if (whiteSpace.equals(WhiteSpaceFacet.COLLAPSE_LITERAL)) 
                {
                    this.value = WhiteSpaceFacet.COLLAPSE;
                }
                else
                {
                    context.error(SchemaRepresentationConstraint.whitespaceInvalid(
                        this.getSchemaComponent().toString(), value.toString()));
                }
            }
            else
            {
                context.error(SchemaRepresentationConstraint.whitespaceInvalid(
                    this.getSchemaComponent().toString(), WhiteSpaceFacet.ABSENT.toString()));
            }
        }
        finally
        {
            if (whiteSpace != null)
            {
                // The trimmed copy is released in the finally block, so it is also released when
                // context.error throws.
                whiteSpace.release();
                whiteSpace = null;
            }
        }
    }
        
    
    protected
    void parseFixed(ValidationContext context, CharArrayReference fixed)
        throws ValidationException
    {
        // A null result means the literal is not a boolean; isFixed then keeps its default of
        // false.
        Boolean parsed = XSDBoolean.parse(fixed, false);
        if (parsed != null)
        {
            this.isFixed = parsed;
        }
        else
        {
            context.error(SchemaRepresentationConstraint.fixedValueInvalid(
                this.getSchemaComponent().toString(), this.getName().toString(), fixed.toString()));
        }
    }
        
    private int  value;
    private boolean isFixed;
    
    private final
    static CharArrayReference NAME
        = new CharString("whiteSpace");
    
    private final
    static CharArrayReference PRESERVE_LITERAL
        = new CharString("preserve");
    
    private final
    static CharArrayReference COLLAPSE_LITERAL
        = new CharString("collapse");
    
    private final
    static CharArrayReference REPLACE_LITERAL
        = new CharString("replace");
}
