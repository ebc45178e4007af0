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
 * The <em>gMonthDay</em> type is a representation of a recursively occurring date. Note that this does not
 * represent a "real" recurring date, but simply the concept of a certain day in a certain month each year
 * (e.g., the 22nd day of the 4th month). This type is modeled after the Gregorian calendar schema presented
 * in the "XML Schema Part 2: Datatypes" <A HREF=http://www.w3.org/TR/xmlschema-2/#gmonthDay>Appendix</A>.
 * <P>
 * The <em>gMonthDay</em> type uses a hyphenated string representation with the month preceeding the day
 *  pattern  --MM-DD{Z|(\{+|-}dd:dd)}?
 * </P>
 */
public final class XSDGMonthDay extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object */
    public static final int CLASS = 26;

    /** The character used to indicate the timezone offset is 0 GMT */
    private static final char TIMEZONE_INDICATOR = 'Z';

    /** The minimum length of a gMonthDay value regardless of timezone offset */
    private static final int MIN_LENGTH = 7;

    /** The minimum value for the day component */
    private static final int MIN_DAYS = 1;

    /** The minimum value for the month component */
    private static final int MIN_MONTHS = 1;

    /** The maximum value for the month component */
    private static final int MAX_MONTHS = 12;

    /** The number of days in a leap year for each month */
    private static final int[] DAYS_PER_MONTH =
    {
        0x1F,   // 31 days in January
        0x1D,   // 29 days in February
        0x1F,   // 31 days in March
        0x1E,   // 30 days in April
        0x1F,   // 31 days in May
        0x1E,   // 30 days in June
        0x1F,   // 31 days in July
        0x1F,   // 31 days in August
        0x1E,   // 30 days in September
        0x1F,   // 31 days in October
        0x1E,   // 30 days in November
        0x1F    // 31 days in December
    };

    /** The gMonthDay length with timezone offset */
    private static final int LENGTH_WITH_TIMEZONE = 13;


    /** Hidden constructor for use by hidden {@link #copy} method */
    protected XSDGMonthDay(SchemaComponent component, XSDGMonthDay xsdGMonthDay)
    {
        super(component, xsdGMonthDay);
    }

    /** Constructs an <em>XSDGMonthDay</em> instance. */
    public XSDGMonthDay(SchemaComponent component)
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
        assert (value != null) : "XSDGMonthDay::validate(): value is null.";

        int valueLength = value.length();

        // At least 7 characters ("--MM-DD") means every index read up to 6 exists. A shorter or
        // wrongly prefixed value fails here.
        if (valueLength < MIN_LENGTH ||
            value.charAt(0) != '-' ||
            value.charAt(1) != '-')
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

        int position = 1;

        // The month digits sit at indexes 2 and 3, right after the "--" prefix.
        char tensDigit = value.charAt(2);
        char unitsDigit = value.charAt(3);

        if (!(CharacterClasses.isDigit(tensDigit) &&
              CharacterClasses.isDigit(unitsDigit)))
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

        // In "--04-22" the month is 0*10 + 4 = 4.
        int month = ((tensDigit - '0') * 10) + (unitsDigit - '0');

        // The month must be checked before the day, because it becomes the table index below.
        if (month<MIN_MONTHS || month>MAX_MONTHS)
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


        // The day digits sit at indexes 5 and 6.
        tensDigit = value.charAt(5);
        unitsDigit = value.charAt(6);

        if (!(CharacterClasses.isDigit(tensDigit) &&
              CharacterClasses.isDigit(unitsDigit)))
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

        // In "--04-22" the day is 2*10 + 2 = 22.
        int day = ((tensDigit - '0') * 10) + (unitsDigit - '0');

        // The month is already limited to 1..12, so month - 1 stays within 0..11 of the table.
        // With no year present, February allows 29: "--02-29" passes and "--02-30" fails. Likewise
        // "--04-31" fails because April holds 30.
        if (day < MIN_DAYS || day > DAYS_PER_MONTH [month - 1 ]) 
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

        if (valueLength > MIN_LENGTH)
        {
            // A suffix exists only when the length is greater than 7, so index 7 is its first
            // character.
            char delimiter = value.charAt(7);         //Char 1st char in timezone

            // The offset checks are skipped only for a lone 'Z' at length 8. Any other suffix must
            // be a full signed offset.
            if (8 < valueLength || delimiter != TIMEZONE_INDICATOR)
            {
                // A signed offset makes the total length 13, as in "--04-22-05:00".
                if (valueLength != LENGTH_WITH_TIMEZONE ||
                    (delimiter != '+' && delimiter != '-'))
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

                // Indexes 8 and 9 hold the hours, 10 the colon, and 11 and 12 the minutes. Minutes
                // may not exceed 59, and the offset may not exceed 14:00.
                if (!isTimeZoneOffset(value, 8))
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
        return new XSDGMonthDay(component, this);
    }

    /** {@inheritDoc} */
    public int getDataType()
    {
        return 25;
    }
}
