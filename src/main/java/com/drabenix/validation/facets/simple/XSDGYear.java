package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;

/**
 * The <em>gYear</em> type is a representation of a particular year. This type is modeled after the
 * Gregorian calendar schema presented in the "XML Schema Part 2: Datatypes" <A HREF=http://www.w3.org/TR/xmlschema-2/#gYear>Appendix</A>.
 * <P>
 * The <em>gYear</em> type uses an optionally signed year of at least four digits
 * (e.g. 1904), optionally followed by a timezone.
 *</P>
 */
public final class XSDGYear extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object */
    public static final int CLASS = 27;

    /** The minimum length of a gYear value regardless of timezone offset */
    private static final int MIN_LENGTH = 4;

    /** The gYear length with timezone offset */
    private static final int LENGTH_WITH_TIMEZONE = 10;

    /** The character used to indicate the <b>optional</b> timezone offset is 0 GMT */
    private static final char TIMEZONE_INDICATOR = 'Z';


    /** Hidden constructor for use by hidden {@link #copy} method */
    protected XSDGYear(SchemaComponent component, XSDGYear xsdgYear)
    {
        super(component, xsdgYear);
    }

    /** Constructs an <em>XSDGYear</em> instance. */
    public XSDGYear(SchemaComponent component)
    {
        super(component);
    }

    /** {@inheritDoc} */
    protected boolean validateType(ValidationContext context,
                                   CharArrayReference value,
                                   TypeAnnotation annotation,
                                   boolean reportErrors)
                    throws ValidationException
    {
        assert (value != null) : "XSDGYear::validate(): value is null.";

        int     valueLength = value.length();
        // A leading '-' marks a negative year. The length guard keeps charAt(0) from running on an
        // empty value, which then fails the next check.
        boolean isNeg       = (valueLength != 0 && (value.charAt(0) == '-'))
                               ? true
                               : false;

        // At least four characters must follow the optional sign.
        if ((valueLength -(isNeg
                              ? 1
                              : 0))< MIN_LENGTH)
        {
            if (reportErrors)
            {
                context.error(ValidationConstraint.simpleTypeValidation(
                                getSchemaComponent().toString(),
                                value.toString(),
                                getDataTypeName()));
            }
            return false;
        }

        // The loop counts consecutive digits after the sign. The first non-digit ends the year and
        // starts any timezone suffix.
        int digitCount = 0;
        for (int aChar = (isNeg ? 1 : 0);
            aChar < value.length()  && CharacterClasses.isDigit(value.charAt(aChar));
            aChar ++ )
        {
            digitCount++;
        }


        // "0190" is accepted as a four-digit year, but "01904" fails because a longer year must
        // not start with '0'.
        if (digitCount< 4 ||
             ( digitCount > 4  &&  //years of more than four digits may not have leading zeros
               value.charAt(isNeg ? 1 : 0) == '0'))
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(
                                getSchemaComponent().toString(),
                                value.toString(),
                                getDataTypeName()));
            }
            return false;
        }

        // The loop walks from the last digit backwards, with a power of ten that carries the sign.
        // For "-1904" that is 4*-1 + 0*-10 + 9*-100 + 1*-1000 = -1904.
        int sign = isNeg ? -1 : 1;
        int year =0;
        int aPow10 = sign;
        for (int aChar = (isNeg ? 1 : 0) + digitCount- 1 ; aChar >= (isNeg ? 1 : 0) ; aChar --)
        {
                year = year + (value.charAt(aChar) - 0x30) * aPow10;
                aPow10 = aPow10 * 10;
        }

        // "0000" and "-0000" both sum to 0 and fail here.
        if (year == 0) //the year zero is not allowed
        {
            if (reportErrors)
            {
                context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(),
                        value.toString(),
                        getDataTypeName()));
            }
            return false;
        }

        // Now process the remainder of the value (the Timezone offset if present)

        int remainder = valueLength -( (isNeg ? 1 : 0) + digitCount);
        // remainder counts the characters after the sign and the digits. A value of 0 means there
        // is no timezone.
        if (remainder > 0)
        {
            char delimiter = value.charAt((isNeg ? 1 : 0) +digitCount);         //Char 1st char in timezone

            // The offset checks are skipped only for a single trailing 'Z', as in "1904Z".
            if (remainder > 1 || delimiter != TIMEZONE_INDICATOR)
            {
                // A signed offset requires exactly six characters after the year, as in "1904+05:30".
                if (remainder != LENGTH_WITH_TIMEZONE - MIN_LENGTH ||
                    (delimiter != '+' && delimiter != '-'))
                {
                    if (reportErrors)
                    {
                        context.error(
                                ValidationConstraint.simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),
                                        getDataTypeName()));
                    }
                    return false;
                }

                // Positions are counted from the end of the year digits: +1 and +2 are the hours,
                // +3 is the colon, +4 and +5 are the minutes. The offset may not exceed 14:00.
                int zone = (isNeg ? 1 : 0) +digitCount;
                if (!isTimeZoneOffset(value, zone + 1))
                {
                    if (reportErrors)
                    {
                        context.error(
                                ValidationConstraint.simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),
                                        getDataTypeName()));
                    }
                    return false;
                }
            }
        }

        // All values in the String are valid.
        return true;
    }

    /** {@inheritDoc} */
    public int getClassId()
    {
        return CLASS;
    }

    /** {@inheritDoc} */
    public boolean merge(ValidationContext context, ValidationFacet upperFacet, boolean isRestriction)
                    throws ValidationException
    {
        // Only upper facets with these class IDs reach the superclass merge. All others are
        // refused with false and no error.
        switch (upperFacet.getClassId())
        {
            case Enumeration.CLASS:
            case MaxExclusive.CLASS:
            case MaxInclusive.CLASS:
            case MinExclusive.CLASS:
            case MinInclusive.CLASS:
            case PatternFacet.CLASS:
                return super.merge(context, upperFacet, isRestriction);

            default:
                return false;
        }
    }

    /**
     * Overridden in each Built-In Type so that we can pass a more specific instance of the Built-In Type (as opposed
     * to a WhiteSpaceType). That way, if we accidentally assign the wrong reference, we will get a ClassCastException
     * and it will be easier to work out what is going on.
     */
    public ValidationFacet copy(SchemaComponent component)
    {
        return new XSDGYear(component, this);
    }

    /** {@inheritDoc} */
    public int getDataType()
    {
        return 26;
    }
}
