package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * This facet restricts the maximum numbers of digits in an object's value space.
 * 
 */
public
class TotalDigits
    extends DigitsFacet
{
    /**
     * Identifier returned by getClassId so that merges can tell a totalDigits facet from other
     * facets.
     */
    public static final int CLASS = 71;

    /**
     * Creates a totalDigits facet with the given number of digits.
     */
    public
    TotalDigits(SchemaComponent owner, int value)
    {
        super(owner, value, Integer.MAX_VALUE, false, false);
    }
    
    /**
     * Creates a totalDigits facet from its value and fixed attributes.
     */
    public
    TotalDigits(ValidationContext context,
                SchemaComponent   owner,
                CharArrayReference value,
                CharArrayReference fixed)
        throws ValidationException
    {
        super(owner);
        this.parseTotalDigitsValue(context, value);
        this.parseTotalDigitsFixed(context, fixed);
    }

    /**
     * Copies the given facet for another owner.
     */
    protected
    TotalDigits(SchemaComponent owner, TotalDigits from)
    {
        // The copy takes over every setting of the source facet and changes only the owner.
        super(owner, from);
    }
    
    /**
     * Returns a copy of this facet for another owner.
     */
    public
    ValidationFacet copy(SchemaComponent owner)
    {
        return new TotalDigits(owner, this);
    }

    public
    int getClassId()
    {
        return TotalDigits.CLASS;
    }

    public final
    CharArrayReference getName()
    {
        // The name constant belongs to DigitsFacet, so every facet that reports this name shares
        // one instance.
        return DigitsFacet.TOTAL_DIGITS;
    }
}
