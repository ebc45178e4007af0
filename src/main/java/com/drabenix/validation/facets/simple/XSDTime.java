/*
 * Checks that a lexical value has the time-of-day shape hh:mm:ss. The seconds may carry a
 * fraction, and the value may end in a time zone of either 'Z' or a signed hh:mm offset.
 * validateType reads the fixed positions, checks that they are digits and in range, then moves an
 * index past any fraction and switches on the next character to check the zone. Each failure path
 * reports a simple-type error through the context only when reportError is true, and then returns
 * false. merge passes only the enumeration, pattern and range facets to the inherited merge, and
 * copy builds a new instance from this one through the copy constructor.
 */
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

public final class XSDTime extends XDTAnyAtomicType
  {
    /**
     * Returned by getClassId, so that merge code elsewhere can compare a facet's id against
     * XSDTime.CLASS, the same way merge here compares against the constraining facet classes.
     */
    public static final int CLASS =              50;

    /**
     * Length of the fixed hh:mm:ss prefix; a shorter value fails the first test before any
     * character is read, which keeps the charAt(2) and charAt(5) probes in range.
     */
    private static final int MIN_LENGTH =         8;
    private static final char ZULU_TIME =      'Z';
    /**
     * Number of characters after a '+' or '-' sign, laid out as hh:mm, for example "05:00".
     */
    private static final int TZ_COUNT =           5;

    /**
     * The class constructor
     */
    public XSDTime(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    /**
     * The class constructor.
     *
     * @param c The facet to copy.
     */
    public XSDTime(SchemaComponent schemaElement, XSDTime c)
      {
        super(schemaElement, c);
      }

    /**
     * Returns true only when the whole value is consumed; any character left over after the
     * seconds, fraction or zone makes it fail. The return value does not depend on reportError,
     * which only decides whether the context hears about the failure.
     */
    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation attrs, boolean reportError)
        throws ValidationException
      {
        assert (value != null): "XSDTime::validate(): value is null.";
        char hourFirst;
        char hourLast;
        char minFirst;
        char minLast;
        char secFirst;
        char secLast;

        int len = value.length();

        // The colon positions are tested first, so "9:30:00" fails here because its first ':' is
        // at index 1, not 2.
        if (len >= MIN_LENGTH && value.charAt(2) == ':' && value.charAt(5) == ':')
          {
            hourFirst = value.charAt(0);
            hourLast = value.charAt(1);
            minFirst = value.charAt(3);
            minLast = value.charAt(4);
            secFirst = value.charAt(6);
            secLast = value.charAt(7);

            if (CharacterClasses.isDigit(hourFirst)  && CharacterClasses.isDigit(hourLast) &&
                CharacterClasses.isDigit(minFirst)   && CharacterClasses.isDigit(minLast)  &&
                CharacterClasses.isDigit(secFirst)   && CharacterClasses.isDigit(secLast)   )
              {
                // Hours must be 00 to 23, and minutes and seconds 00 to 59: "23:59:59" passes,
                // while "24:00:00" and "10:00:60" both fail.
                if (((hourFirst - '0') * 10   + (hourLast - '0')) <= 23 &&
                    ((minFirst - '0') * 10    + (minLast - '0'))  <= 59 &&
                    ((secFirst - '0') * 10    + (secLast - '0'))  <= 59  )
                  {
                    // i marks the first unread character; it stays 8 when there is no fraction, so
                    // the switch below reads index 8 directly.
                    int i = 8;

                    if (len > 8)
                      {
                        if (value.charAt(8) == '.')
                          {
                            // A '.' must be followed by at least one digit: "12:00:00." (length 9)
                            // and "12:00:00.Z" both fail here.
                            if (len < 10 || CharacterClasses.isDigit(value.charAt(9)) == false)
                              {
                                if (reportError == true)
                                  context.error(ValidationConstraint.simpleTypeValidation(
                                      this.getSchemaComponent().toString(),
                                      value.toString(),
                                      this.getDataTypeName()));

                                return false;
                              }

                            // The empty-bodied loop moves i past the remaining fraction digits;
                            // for "13:20:00.5-05:00" it stops at index 10, the '-'.
                            for (i = 10; i < len && CharacterClasses.isDigit(value.charAt(i)); i++);
                          }

                        // When i already equals len, the value ended right after the seconds or
                        // the fraction and is accepted with no zone.
                        if (i < len)
                          {
                            switch(value.charAt(i))
                              {
                                case ZULU_TIME:

                                  // After 'Z' nothing may follow: for "12:00:00Z", i becomes 9,
                                  // which equals the length 9.
                                  i++;

                                  if (i != len)
                                    {
                                      if (reportError == true)
                                        context.error(ValidationConstraint.simpleTypeValidation(
                                            this.getSchemaComponent().toString(),
                                            value.toString(),
                                            this.getDataTypeName()));

                                      return false;
                                    }

                                  break;

                                case '+':
                                case '-':

                                  i++;

                                  // The offset must use exactly the last five characters, which
                                  // also keeps charAt(i + 4) in range; for "13:20:00.5-05:00", i
                                  // becomes 11 and 11 + 5 equals the length 16.
                                  if (i + TZ_COUNT != len)
                                    {
                                      if (reportError == true)
                                        context.error(ValidationConstraint.simpleTypeValidation(
                                            this.getSchemaComponent().toString(),
                                            value.toString(),
                                            this.getDataTypeName()));

                                      return false;
                                    }

                                  // Offset digits sit at i, i + 1, i + 3 and i + 4, with the
                                  // separating ':' at i + 2.
                                  char firstHour = value.charAt(i);
                                  char lastHour  = value.charAt(i + 1);
                                  char firstMin  = value.charAt(i + 3);
                                  char lastMin   = value.charAt(i + 4);

                                  if (CharacterClasses.isDigit(firstHour)  == false ||
                                      CharacterClasses.isDigit(lastHour)   == false ||
                                      CharacterClasses.isDigit(firstMin)   == false ||
                                      CharacterClasses.isDigit(lastMin)    == false ||
                                      value.charAt(i + 2) != ':'                       )
                                    {
                                      if (reportError == true)
                                        context.error(ValidationConstraint.simpleTypeValidation(
                                            this.getSchemaComponent().toString(),
                                            value.toString(),
                                            this.getDataTypeName()));

                                      return false;
                                    }

                                  // An offset minute above 59 or an offset above 14:00 is
                                  // rejected; "+14:00" is the largest offset accepted.
                                  if (((firstHour - '0') * 10 + (lastHour - '0')) > 14 ||
                                      ((firstMin - '0') * 10  + (lastMin - '0'))  > 59 ||
                                      (firstHour == '1' && lastHour == '4' &&
                                       (firstMin != '0' || lastMin != '0')))
                                    {
                                      if (reportError == true)
                                        context.error(ValidationConstraint.simpleTypeValidation(
                                            this.getSchemaComponent().toString(),
                                            value.toString(),
                                            this.getDataTypeName()));

                                      return false;
                                    }

                                  break;

                                // Any other character after the seconds, such as a space or a
                                // second '.', fails.
                                default:
                                  if (reportError == true)
                                    context.error(ValidationConstraint.simpleTypeValidation(
                                        this.getSchemaComponent().toString(),
                                        value.toString(),
                                        this.getDataTypeName()));

                                  return false;
                              }
                          }
                      }

                    return true;
                  }
                else
                  {
                    // Reached when a digit field is out of range; after the optional report,
                    // control falls through to the final return false.
                    if (reportError == true)
                      context.error(ValidationConstraint.simpleTypeValidation(
                          this.getSchemaComponent().toString(),
                          value.toString(),
                          this.getDataTypeName()));
                  }
              }
            else
              {
                if (reportError == true)
                  context.error(ValidationConstraint.simpleTypeValidation(
                      this.getSchemaComponent().toString(),
                      value.toString(),
                      this.getDataTypeName()));
              }
          }
        else
          {
            if (reportError == true)
              context.error(ValidationConstraint.simpleTypeValidation(
                  this.getSchemaComponent().toString(),
                  value.toString(),
                  this.getDataTypeName()));
          }

        // Shared false result for the range, digit and shape failures above.
        return false;
      }

    /**
     * Gets the class identification of the facet.
     *
     * @return The classes identifier.
     */
    public final int getClassId()
      {
        return CLASS;
      }

    /**
     * For any other facet class this returns false without calling super and without reporting an
     * error; otherwise it returns whatever the inherited merge returns.
     */
    public boolean merge(ValidationContext context, ValidationFacet facet, boolean isExtension) throws ValidationException
      {
        // Only these constraining facet classes apply to time values.
        switch(facet.getClassId())
          {
            case Enumeration.CLASS:
            case MaxExclusive.CLASS:
            case MaxInclusive.CLASS:
            case MinExclusive.CLASS:
            case MinInclusive.CLASS:
            case PatternFacet.CLASS:
              return super.merge(context, facet, isExtension);

            default:
              return false;
          }
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDTime(schemaElement, this);
      }

    /**
     * Gets the data type identifier.
     */
    public int getDataType()
      {
        return 49;
      }
  }
