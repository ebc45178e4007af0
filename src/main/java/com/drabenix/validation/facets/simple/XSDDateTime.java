/*
 * Checks that a character sequence is a lexically valid dateTime in the form
 * [-]YYYY-MM-DDThh:mm:ss[.fff][Z|±hh:mm], and range-checks each field as it goes. validateType
 * finds the first 'T' and reads the date fields backwards from it (day, month, then year), then
 * the time fields forwards, then an optional fraction and time zone. Every rejection reports a
 * simpleTypeValidation error through the context only when isDataClean is set, and returns false
 * either way. merge accepts only the enumeration, bound and pattern facets, and copy builds a new
 * instance through the protected copy constructor.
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

public final class XSDDateTime extends XDTAnyAtomicType {

  /**
   * Class id returned by getClassId, which merge in other facets switches on.
   */
  public static final int CLASS = 17;

  private static final char SEPARATOR_CHAR = 'T';
  /**
   * The separator index must be at least 10, enough room for "YYYY-MM-DD" before the 'T'.
   */
  private static final int MIN_DATE_LENGTH = 10;
  /**
   * At least 8 characters must follow the 'T' ("hh:mm:ss"), so every fixed-offset read up to
   * separatorIndex + 8 stays in bounds.
   */
  private static final int MIN_TIME_LENGTH = 8;

  /**
   * Month lengths for a non-leap year, indexed by month - 1; a February 29 is admitted by a
   * separate branch in validateType.
   */
  private static final int[] DAYS_PER_MONTH = new int[] {
    31,28,31,30,31,30,31,31,30,31,30,31 };

  private static final char ZULU_TIME = 'Z';
  /**
   * Length of the "hh:mm" offset that must follow a '+' or '-' time zone sign.
   */
  private static final int TZ_COUNT = 5;


  public XSDDateTime(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }


  /**
   * Used by copy to build a duplicate bound to another schema component.
   */
  protected XSDDateTime(SchemaComponent schemaComponent, XSDDateTime facet) {
    super(schemaComponent, facet);
  }


  /**
   * Returns true when the value is a well-formed, in-range dateTime; the annotation is not used
   * here.
   */
  protected boolean validateType(ValidationContext context,
				 CharArrayReference value,
				 TypeAnnotation annotation,
				 boolean isDataClean)
    throws ValidationException
  {
    assert(value != null): "XSDDateTime::validate(): value is null.";
    int length = value.length();

    // Takes the first 'T'; a missing one gives -1, which the length check below rejects.
    int separatorIndex = value.indexOf(SEPARATOR_CHAR);
    // For "2002-10-10T12:00:00" the separator is at 10 and 8 characters follow, so both bounds
    // pass exactly.
    if ((separatorIndex < MIN_DATE_LENGTH) ||
  (length - separatorIndex - 1 < MIN_TIME_LENGTH)) {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

    // i - where we are
    // d, t - the two digits of the current field
    int i;
    char d, t;
    int year = 0, month = 0, day = 0,
        hour = 0, minute = 0, second = 0;

    // Handle Date stuff
    // Validate day
    d = value.charAt(separatorIndex - 2);
    // Day digits sit just before the 'T' and must be preceded by '-'.
    t = value.charAt(separatorIndex - 1);

    if (CharacterClasses.isDigit(d) &&
         CharacterClasses.isDigit(t) &&
         value.charAt(separatorIndex - 3) == '-') {
      // (d << 3) + (d << 1) is d * 8 + d * 2, that is d * 10; for "17" this gives 10 + 7 = 17.
      day = ((d - '0') << 3) + ((d - '0') << 1);
      day += (t - '0');
    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

    // Validate month
    d = value.charAt(separatorIndex - 5);
    t = value.charAt(separatorIndex - 4);

    // Month digits are at separatorIndex - 5 and - 4, with a '-' at separatorIndex - 6.
    if (CharacterClasses.isDigit(d) &&
         CharacterClasses.isDigit(t) &&
         value.charAt(separatorIndex - 6) == '-' ) {
      month = ((d - '0') << 3) + ((d - '0') << 1);
      month += (t - '0');

    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

    // Validate year: digits only, after an optional minus sign
    int start = 0;
    // A leading '-' marks a negative year and is excluded from the digits.
    if (value.charAt(start) == '-') {
      ++start;
    }
    // Starting the multiplier at -1 makes every digit add negatively, so "-2001" yields -2001.
    int mul = (start == 0)?1:-1;
    // Reads year digits from the rightmost (index separatorIndex - 7) to start, multiplying the
    // place value by 10 each step; for "2002", 2 + 0 + 0 + 2000 = 2002.
    for (i = separatorIndex - 7; i >= start; i--) {
      d = value.charAt(i);
      if (!CharacterClasses.isDigit(d)) {
  if (isDataClean) context.error(ValidationConstraint
                                   .simpleTypeValidation(
                                      getSchemaComponent().toString(),
                                      value.toString(),getDataTypeName()));
        return false;
      }

      year += ((d - '0') * mul);
      // Same shift trick as above: mul becomes mul * 10.
      mul = (mul << 3) + (mul << 1);
    }

    // Year zero, years of fewer than four digits and leading zeros of long years are not allowed
    if (year == 0 || separatorIndex - 6 - start < 4 ||
        (separatorIndex - 6 - start > 4 && value.charAt(start) == '0')) {

  // The year digit count is separatorIndex - 6 - start, so "999-" is rejected (3 digits), "0999"
  // passes (exactly 4), and "01999" is rejected (leading zero with 5 digits).
  if (isDataClean) context.error(ValidationConstraint
                                   .simpleTypeValidation(
                                      getSchemaComponent().toString(),
                                      value.toString(),getDataTypeName()));
      return false;
    }

    // Validate month and day ranges
        if (month == 2 && XSDDate.isLeapViaPopeGregory(year)) {
  // Reached only for month 2 when XSDDate.isLeapViaPopeGregory accepts the year, so 2000-02-29
  // passes here.
  if (day < 1 || day > 29) {

            if (isDataClean) context.error(ValidationConstraint
                                           .simpleTypeValidation(
                                              getSchemaComponent().toString(),
                                              value.toString(),
                                              getDataTypeName()));
    return false;
  }
        } else {
      // The month bound is tested first so the || short-circuits before DAYS_PER_MONTH[month - 1]
      // could be indexed with month 0 or 13; 2001-02-29 fails against 28.
      if (month < 1 || month > 12 || day < 1 || day > DAYS_PER_MONTH[month - 1]){
        if (isDataClean) context.error(ValidationConstraint
                                       .simpleTypeValidation(
                                          getSchemaComponent().toString(),
                                          value.toString(),getDataTypeName()));
        return false;
      }
        }

    // Handle Time stuff

    // Hours
    i = separatorIndex + 1;
    // Hour digits directly follow the 'T', followed by ':'.
    d = value.charAt(i);
    t = value.charAt(i + 1);

    // Unlike the date fields, ranges are not checked here but all together after seconds.
    if (CharacterClasses.isDigit(d) &&
         CharacterClasses.isDigit(t) &&
         value.charAt(i + 2) == ':') {
      hour = ((d - '0') << 3) + ((d - '0') << 1);
      hour += (t - '0');
    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

    // Minutes
    i = separatorIndex + 3;
    // With i at separatorIndex + 3, minute digits are at + 4 and + 5 and the ':' at + 6.
    d = value.charAt(i + 1);
    t = value.charAt(i + 2);
    if (CharacterClasses.isDigit(d) &&
         CharacterClasses.isDigit(t) &&
         value.charAt(i + 3) == ':') {
      minute = ((d - '0') << 3) + ((d - '0') << 1);
      minute += (t - '0');
    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

    // Seconds
    i = separatorIndex + 6;
    // Seconds digits are at separatorIndex + 7 and + 8; no ':' follows, so only digits are
    // checked.
    d = value.charAt(i + 1);
    t = value.charAt(i + 2);

    if (CharacterClasses.isDigit(d) &&
         CharacterClasses.isDigit(t)) {
      second = ((d - '0') << 3) + ((d - '0') << 1);
      second += (t - '0');
    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }
    // Hour 24 is rejected, as are minute or second 60 or more.
    if ((hour > 23) || (minute > 59) || (second > 59)) {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }
    // Index just past the seconds; nothing more is required, so "2002-10-10T12:00:00" returns true
    // without entering the block below.
    int typeIndex = separatorIndex + 9;
    if (typeIndex < length) {
      char c = value.charAt(typeIndex);
      // An optional fractional part of seconds.
      if (c == '.'){
  typeIndex ++;
  // at least one digit must follow the "."
  if (typeIndex >= length || !CharacterClasses.isDigit(value.charAt(typeIndex))) {
          if (isDataClean) context.error(ValidationConstraint
                                         .simpleTypeValidation(
                                            getSchemaComponent().toString(),
                                            value.toString(),
                                            getDataTypeName()));
          return false;
        }
  // skip the remaining fraction digits
  typeIndex ++;
  // Any number of further digits is consumed; the first non-digit must start a time zone.
  while (typeIndex < length
         && CharacterClasses.isDigit(value.charAt(typeIndex))) {
    typeIndex++;
  }
      }
      // After the fraction, anything left must be a time zone designator.
      if (typeIndex < length) {
  c = value.charAt(typeIndex);
  if (c == ZULU_TIME){
    // end of the road here...
    if (++typeIndex != length) {
      // 'Z' must be the last character; "...00Zx" is rejected.
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }

  } else if (c == '+' || c =='-') {
    // Skips the sign so typeIndex points at the offset hours.
    typeIndex++;
    // Exactly five characters must remain, so "+05:00" passes while "+5:00" or "+05:00x" fails.
    if (typeIndex + TZ_COUNT != length) {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }
    char c1,c2,c3,c4;
    // Offset digits are at typeIndex, +1, +3 and +4, with the ':' at +2; hour and minute are
    // reused to hold the offset.
    c1 = value.charAt(typeIndex);
    c2 = value.charAt(typeIndex+1);
    c3 = value.charAt(typeIndex+3);
    c4 = value.charAt(typeIndex+4);
    if (CharacterClasses.isDigit(c1) &&
         CharacterClasses.isDigit(c2) &&
         CharacterClasses.isDigit(c3) &&
         CharacterClasses.isDigit(c4) &&
         value.charAt(typeIndex+2) == ':'){
      hour = ((c1 - '0') << 3) + ((c1 - '0') << 1);
      hour += (c2 - '0');
      minute = ((c3 - '0') << 3) + ((c3 - '0') << 1);
      minute += (c4 - '0');
      // Offsets range up to 14:00, so +14:00 passes while +14:01 and +15:00 fail.
      if (hour > 14 || minute > 59 || (hour == 14 && minute > 0)) {
        if (isDataClean) context.error(ValidationConstraint
                                       .simpleTypeValidation(
                                          getSchemaComponent().toString(),
                                          value.toString(),getDataTypeName()));
        return false;
      }
    } else {
      if (isDataClean) context.error(ValidationConstraint
                                     .simpleTypeValidation(
                                        getSchemaComponent().toString(),
                                        value.toString(),getDataTypeName()));
      return false;
    }
  } else {
    if (isDataClean) context.error(ValidationConstraint
                                   .simpleTypeValidation(
                                      getSchemaComponent().toString(),
                                      value.toString(),getDataTypeName()));
    return false;
  }
      }
    }
    // Reached when the value ends after the seconds, after the fraction, or after a valid time
    // zone.
    return true;
  } // validateType(ValidationContext, CharArrayReference):  boolean

  public final int getClassId() {
    return CLASS;
  }

  public boolean merge(ValidationContext context,
               ValidationFacet facet,
               boolean isSchemaError)
               throws ValidationException {
    // Only the listed facets are passed to the inherited merge; any other facet, such as a length
    // or digit facet, makes this return false.
    switch(facet.getClassId()) {
    case Enumeration.CLASS:
    case MaxExclusive.CLASS:
    case MaxInclusive.CLASS:
    case MinExclusive.CLASS:
    case MinInclusive.CLASS:
    case PatternFacet.CLASS:
      return super.merge(context, facet, isSchemaError);
    default:
      return false;
    }
  }  // merge(ValidationContext,ValidationFacet, boolean):  boolean


  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // The new instance is built from this one through the protected constructor.
    return new XSDDateTime(schemaComponent, this);
  }  // copy(SchemaComponent):  ValidationFacet


  public int getDataType( ) {
    return 15;
  }  // getDataType():  int
}
