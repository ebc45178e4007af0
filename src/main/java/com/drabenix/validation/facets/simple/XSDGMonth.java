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
 * The <em>gMonth</em> type is a representation of a recursively occurring month. Note that this does not
 * represent a "real" recurring calendar month, but simply the concept of a certain month (e.g., month number 4).
 * This type is modeled after the Gregorian calendar schema presented in the "XML Schema Part 2: Datatypes"
 * <A HREF=http://www.w3.org/TR/xmlschema-2/#gMonth>Appendix</A>.
 * <P>
 * The <em>gMonth</em> type uses one of two hyphenated string representations
 *  (with or without the trailing hyphens of the older truncated form)
 *  pattern  --MM[--]{Z|(\{+|-}dd:dd)}?
 *
 * The current implementation will allow an undelimited timezone suffix. This  deviation from the zulu style
 * timezone makes it inconsistent with other Built_in types and ISO.
 * </P>
 */
public final class XSDGMonth extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object */
    public static final int CLASS = 25;

    /** The minimum value for the month component */
    private static final int MIN_MONTHS = 1;

    /** The maximum value for the month component */
    private static final int MAX_MONTHS = 12;

    /** The minimum length of a gMonth value regardless of timezone offset */
    private static final int MIN_LENGTH = 4;

    /** The gMonth length with the trailing hyphens of the older truncated form */
    private static final int OLD_STYLE_LENGTH = 6;


    /** Hidden constructor for use by hidden {@link #copy} method */
    protected XSDGMonth(SchemaComponent component, XSDGMonth xsdGMonth)
    {
        super(component, xsdGMonth);
    }

    /** Constructs an <em>XSDGMonth</em> instance. */
    public XSDGMonth(SchemaComponent component)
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
        assert (value != null) : "XSDGMonth::validate(): value is null.";

        // isValid collects the outcome of each stage so one error is reported at the end.
        int     valueLength = value.length();
        boolean isValid     = true;
        // A length of at least 4 guarantees that the month digits at indexes 2 and 3 can be read
        // later.
        if (valueLength < MIN_LENGTH ||
            value.charAt(0) != '-'||
            value.charAt(1) != '-')
        {
            isValid = false;
        }

        // position just after the --MM part
        int     cursor      = 4;

        if (isValid)
        {
            // Check for the optional trailing hyphens of the older form
            if (valueLength >= OLD_STYLE_LENGTH &&
                value.charAt(cursor) == '-')
            {
                // The length of at least 6 guarantees this index exists. "--MM--" skips both
                // hyphens. A hyphen followed by a digit is left in place to be read as a negative
                // offset, as in "--05-05:00".
                final char nextChar = value.charAt(cursor + 1);
                if (nextChar == '-')
                {
                    cursor += 2;
                }
                else
                {
                    // A hyphen followed by anything other than a hyphen or a digit rejects the
                    // value.
                    if (!CharacterClasses.isDecimalDigit(nextChar))
                    {
                        isValid = false;
                    }
                }
            }
        }

        // The month digits are read only after the prefix has passed, so indexes 2 and 3 are known
        // to exist.
        if (isValid)
        {
            // now check the MM component
            char month10 = value.charAt(2);
            char month1  = value.charAt(3);
            if (!CharacterClasses.isDigit(month10) ||
                !CharacterClasses.isDigit(month1))
            {
                isValid = false;
            }

           if (isValid)
           {
               // For example, "--04" gives 4, while "--00" and "--13" fall outside 1..12 and fail.
               final int month = (month10 - '0') * 10 + (month1 - '0');
               if (month < MIN_MONTHS || month > MAX_MONTHS)
               {
                   isValid = false;
               }
           }
        }

        // Nothing after the month is accepted as is, whether the value is "--04" or "--04--".
        if (isValid &&
            cursor < valueLength)
        {
            final char tzIndicator = value.charAt(cursor);
            // 'Z' must be the final character: "--04Z" ends with cursor 5 equal to the length, but
            // "--04Zx" fails.
            if (tzIndicator == 'Z')
            {
                cursor ++;
                isValid = valueLength == cursor;
            }
            else
            {
                if (tzIndicator == '-' ||
                    tzIndicator == '+')
                {
                    // Each character starts at 0, so positions past the end of a short value fail
                    // the range tests below instead of being read out of bounds.
                    char c6 = 0;   // hours
                    char c7 = 0;
                    char c8 = 0;   // colon
                    char c9 = 0;   // minutes
                    char c10 = 0;

                    // Each pre-increment moves one position. After the fifth read the cursor sits
                    // on the last minute digit.
                    if (++cursor < valueLength)
                    {
                        c6 = value.charAt(cursor); // hours
                    }
                    if (++cursor < valueLength)
                    {
                        c7 = value.charAt(cursor); // hours
                    }
                    if (++cursor < valueLength)
                    {
                        c8 = value.charAt(cursor); // colon
                    }
                    if (++cursor < valueLength)
                    {
                        c9 = value.charAt(cursor); // minutes
                    }
                    if (++cursor < valueLength)
                    {
                        c10 = value.charAt(cursor); // minutes
                    }
                    isValid = false;
                    // Hours pass when they are 0 followed by any digit or 1 followed by 0 to 3,
                    // giving 00 to 13, or when they are 14 with minutes 00. Minutes run from 00
                    // to 59. So "+05:30" and "+14:00" pass, and "+14:30" and "+15:00" fail.
                    if (c8 == ':' &&
                        '0' <= c7 && c7 <= '9' &&
                        (c6 == '0' || c6 == '1' && (c7 <= '3' || c7 == '4' && c9 == '0' && c10 == '0')) &&
                        '0' <= c9 && c9 <= '5' &&
                        '0' <= c10 && c10 <= '9' )
                    {
                        // The increment moves past the last minute digit, so the value must end
                        // exactly there. "--04+05:30x" is rejected.
                        isValid = valueLength == ++cursor;
                    }
                }
            }
        }

        // We are done the verification let us do the reporting and return
        if (!isValid && reportErrors)
        {
            // A single error covers every failure stage, and it is raised only when reportErrors
            // is set.
            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                                                                    value.toString(),
                                                                    getDataTypeName()));
        }
        return isValid;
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
        return new XSDGMonth(component, this);
    }

    /** {@inheritDoc} */
    public int getDataType()
    {
        return 24;
    }
}
