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
 * The <em>gDay</em> type is a representation of a recursively occurring day. Note that this does not
 * represent a "real" calendar day, but simply the concept of a certain day (e.g., day number 4). This type
 * is modeled after the Gregorian calendar schema presented in the "XML Schema Part 2: Datatypes"
 * <A HREF=http://www.w3.org/TR/xmlschema-2/#gDay>Appendix</A>.
 * <P>
 * The <em>gDay</em> type uses a two digit day representation prefixed by three hyphens,
 * following the pattern  ---DD{Z|(\{+|-}dd:dd)}?
 * </P>
 */
public final class XSDGDay extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object */
    public static final int CLASS = 24;

    /** The character used to indicate the timezone offset is 0 GMT */
    private static final char TIMEZONE_INDICATOR = 'Z';

    /** The minimum length of a gDay value regardless of timezone offset */
    private static final int MIN_LENGTH = 5;

    /** The minimum value for the day component */
    private static final int MIN_DAYS = 1;

    /** The maximum value for the day component */
    private static final int MAX_DAYS = 31;

    /** The gDay length with timezone offset */
    private static final int LENGTH_WITH_TIMEZONE = 11;

    /** Hidden constructor for use by hidden {@link #copy} method */
    protected XSDGDay(SchemaComponent component, XSDGDay xsdGDay)
    {
        super(component, xsdGDay);
    }

    /** Constructs an <em>XSDGDay</em> instance. */
    public XSDGDay(SchemaComponent component)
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
        assert (value != null) : "XSDGDay::validate(): value is null.";

        int valueLength = value.length();

        // The length test comes first so the three prefix reads, and the day digits at 3 and 4,
        // are always in range. The shortest accepted form is "---DD", five characters.
        if (valueLength < MIN_LENGTH ||
            value.charAt(0) != '-' ||
            value.charAt(1) != '-' ||
            value.charAt(2) != '-')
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

        char tensDigit = value.charAt(3);
        char unitsDigit = value.charAt(4);

        // Both day positions must be digits before they are turned into a number.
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

        // For example, "---04" gives 0*10 + 4 = 4, and "---31" gives 3*10 + 1 = 31.
        int day = ((tensDigit - '0') * 10) + (unitsDigit - '0');

        // A gDay carries no month, so every day from 1 to 31 is accepted, including 31.
        if (day < MIN_DAYS || day > MAX_DAYS)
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
            // A suffix exists only when the length is greater than 5, so index 5 is its first
            // character.
            char delimiter = value.charAt(5);         //Char 1st char in timezone

            // The offset checks are skipped only for a lone 'Z' at length 6. Any other suffix must
            // be the full signed offset.
            if (6 < valueLength || delimiter != TIMEZONE_INDICATOR)
            {
                // A signed offset makes the total length 11, as in "---15+05:30". Any other length
                // or leading character fails.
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

                // In "---15+05:30", index 5 holds the sign, 6 and 7 the hours, 8 the colon, and 9
                // and 10 the minutes. Digit-ness and the offset range, at most 14:00, are checked here.
                if (!isTimeZoneOffset(value, 6))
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
        return new XSDGDay(component, this);
    }

    /** {@inheritDoc} */
    public int getDataType()
    {
        return 23;
    }
}
