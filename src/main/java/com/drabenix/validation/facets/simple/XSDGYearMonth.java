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
 * The <em>gYearMonth</em> type is a representation of a particular month in a particular year. This type is
 * modeled after the Gregorian calendar schema presented in the "XML Schema Part 2: Datatypes" <A HREF=http://www.w3.org/TR/xmlschema-2/#gYearMonth>Appendix</A>.
 * <P>
 * The <em>gYearMonth</em> type uses a year of at least four digits, then a separator followed
 * by a two digit month representation (e.g. 1995-06), optionally followed by a timezone
 * [Z|(\+|-)hh:mm].
 * </P>
 */
public final class XSDGYearMonth extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object */
    public static final int CLASS = 28;

    /** The minimum length of a gYearMonth value regardless of timezone offset */
    private static final int MIN_LENGTH = 7;

    /** The minimum value for the month component */
    private static final int MIN_MONTHS = 1;

    /** The maximum value for the month component */
    private static final int MAX_MONTHS = 12;

    /** The length of a timezone offset suffix */
    private static final int TIMEZONE_LENGTH = 6;

    /** The character used to indicate the <b>optional</b> timezone offset is 0 GMT */
    private static final char TIMEZONE_INDICATOR = 'Z';


    /** Hidden constructor for use by hidden {@link #copy} method */
    protected XSDGYearMonth(SchemaComponent component, XSDGYearMonth xsdGYearMonth)
    {
        super(component, xsdGYearMonth);
    }

    /** Constructs an <em>XSDGYearMonth</em> instance. */
    public XSDGYearMonth(SchemaComponent component)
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
        assert (value != null) : "XSDGYearMonth::validate(): value is null.";

        int     valueLength = value.length();
        // A leading '-' marks a negative year. The length guard keeps charAt(0) from running on an
        // empty value.
        boolean isNeg       = (valueLength != 0 && (value.charAt(0) == '-'))
                               ? true
                               : false;

        // At least seven characters must follow the sign, enough for "yyyy-mm".
        if ((valueLength -(isNeg
                              ? 1
                              : 0))< MIN_LENGTH)
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }

        int digitCount = 0;
        // The loop counts the year digits after the sign. The first non-digit is taken as the
        // separator before the month.
        for (int aChar = (isNeg ? 1 : 0);
            aChar < value.length()  && CharacterClasses.isDigit(value.charAt(aChar));
            aChar ++ )
        {
            digitCount++;
        }


        // A year must have at least four digits, and a longer year must not start with '0'.
        // "1995-06" passes and "01995-06" fails.
        if (digitCount< 4 ||
             ( digitCount > 4  &&  //years of more than four digits may not have leading zeros
               value.charAt(isNeg ? 1 : 0) == '0'))
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }

        int sign = isNeg ? -1 : 1;
        int year =0;
        int aPow10 = sign;
        // For "1995-06" the loop gives 5*1 + 9*10 + 9*100 + 1*1000 = 1995. For "-1995-06" it gives
        // -1995.
        for (int aChar = (isNeg ? 1 : 0) + digitCount- 1 ; aChar >= (isNeg ? 1 : 0) ; aChar --)
        {
                year = year + (value.charAt(aChar) - 0x30) * aPow10;
                aPow10 = aPow10 * 10;
        }

        // A year that sums to 0, such as "0000-06", is rejected.
        if (year == 0) //the year zero is not allowed
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }

        // aChar points just past the year digits. The month digits are read one and two positions
        // further on.
        int aChar = (isNeg ? 1 : 0) + digitCount;
        // position of the separator before the month
        if (aChar + 2 >= valueLength || value.charAt(aChar) != '-')
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }
        char tensDigit = value.charAt(aChar + 1);
        char unitsDigit = value.charAt(aChar + 2);

        if (!(CharacterClasses.isDigit(tensDigit) && CharacterClasses.isDigit(unitsDigit)))
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }

        // In "1995-06" the month is 0*10 + 6 = 6.
        int month = (((tensDigit - '0') * 10) + (unitsDigit - '0'));

        if (month< MIN_MONTHS ||
              month> MAX_MONTHS)
        {
            if (reportErrors)
            {
                context.error(
                        ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                  value.toString(),
                                                                  getDataTypeName()));
            }
            return false;
        }

        // Now process the remainder of the value (the Timezone offset if present)

        aChar = aChar + 3 ;
        // After moving past the separator and both month digits, remainder counts the suffix.
        // "1995-06" leaves 0.
        int remainder = valueLength - aChar;
        if (remainder > 0)
        {
            char delimiter = value.charAt(aChar);         //Char 1st char in timezone

            // The offset checks are skipped only for a single trailing 'Z', as in "1995-06Z".
            if ( remainder > 1 || delimiter != TIMEZONE_INDICATOR)
            {
                // The offset length is measured from the suffix start, so any year length may
                // carry one. It must be exactly 6 characters, as in "1995-06+05:30".
                if ( remainder != TIMEZONE_LENGTH ||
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

                // Positions are counted from the suffix start: +1 and +2 are the hours, +3 is the
                // colon, +4 and +5 are the minutes. The offset may not exceed 14:00.
                if (!isTimeZoneOffset(value, aChar + 1))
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
    public final int getClassId()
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
        return new XSDGYearMonth(component, this);
    }

    /** {@inheritDoc} */
    public int getDataType()
    {
        return 27;
    }
}
