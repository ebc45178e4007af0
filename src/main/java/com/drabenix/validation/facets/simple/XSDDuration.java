/*
 * Checks that a character sequence is a lexically valid duration such as "-P1Y2M3DT4H5M6.7S" with
 * a single forward scan rather than the regular expression quoted in validateType. The scan keeps
 * a counterLevel that rises with each designator (Y, M, D, H, M, S), so designators must appear in
 * that order and at most once, and a prevMarker that must lag the current index to prove digits
 * precede each designator. isComponentSupported is an overridable hook consulted for most
 * designators, and isSecondsFraction checks that a '.' belongs to the seconds. Errors are reported
 * only when isDataClean is set, while false is returned either way.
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

public class XSDDuration extends XDTAnyAtomicType {

  public static final int CLASS = 20;

  /**
   * Required designator, optionally preceded by a single '-'.
   */
  private static final char DURATION_INDICATOR = 'P';

  /**
   * Counters are ordered: each designator may only appear while counterLevel is below its own
   * counter, which enforces Y < M < D < H < M < S.
   */
  protected static final int YEAR_COUNTER = 1;
  protected static final int MONTH_COUNTER = 2;
  protected static final int DAY_COUNTER = 3;
  protected static final int HOUR_COUNTER = 4;
  protected static final int MINUTE_COUNTER = 5;
  protected static final int SECOND_COUNTER = 6;
  private static final char YEAR_COMPONENT = 'Y';
  private static final char MONTH_COMPONENT = 'M';
  private static final char DAY_COMPONENT = 'D';
  private static final char HOUR_COMPONENT = 'H';
  private static final char SECOND_COMPONENT = 'S';
  private static final char TIME_SEPARATOR = 'T';


  /**
   * The components accepted depend on isComponentSupported, which always returns true here.
   */
  public XSDDuration(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }  // constructor( SchemaComponent )


  protected XSDDuration(SchemaComponent schemaComponent, XSDDuration facet) {
    super(schemaComponent, facet);
  }  // constructor( SchemaComponent, XSDDuration )


  protected boolean validateType(ValidationContext context,
               CharArrayReference value,
               TypeAnnotation annotation,
               boolean isDataClean)
    throws ValidationException
  {
    // Returns true when the value matches the duration grammar below; the annotation is not used.
    assert(value != null): "XSDDuration::validate(): value is null.";

    // (-?P((([0-9]+Y([0-9]+M)?([0-9]+D)?"
    //  + "(T([0-9]+H)?([0-9]+M)?([0-9]+(\\.[0-9]+)?S)?)?)"
    //  + "|([0-9]+M([0-9]+D)?(T([0-9]+H)?([0-9]+M)?"
    //  + "([0-9]+(\\.[0-9]+)?S)?)?)"
    //  + "|([0-9]+D(T([0-9]+H)?([0-9]+M)?([0-9]+(\\.[0-9]+)?S)?)?)"
    //  + "|(T(([0-9]+H)([0-9]+M)?([0-9]+(\\.[0-9]+)?S)?"
    //  + "|([0-9]+M)([0-9]+(\\.[0-9]+)?S)?"
    //  + "|([0-9]+(\\.[0-9]+)?S))))?)

    int length = value.length();

    // An empty value is rejected before any charAt call.
    if (length == 0) {

      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

                        return false;
    }

    // Optional minus sign
    int prevMarker = 0;
    // prevMarker tracks the index just after the last consumed designator or sign.
    if (value.charAt(prevMarker) == '-') {

      ++prevMarker;
    }

    // Required 'P'
    if (prevMarker == length || value.charAt(prevMarker) != DURATION_INDICATOR) {

      // Catches both "-" alone (prevMarker == length) and a value not starting with 'P' after the
      // optional sign.
      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

                        return false;
    }

    // "P" or "-P" with nothing after is rejected.
    if (++prevMarker == length) {

      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
              getSchemaComponent().toString(),
              value.toString(), getDataTypeName()));

                        return false;
    }

    // The first 'T' after the 'P' splits date and time parts; -1 means no time part.
    int timeMarker = value.indexOf(TIME_SEPARATOR, prevMarker);
    char prevChar;

        // Checks the time separator's neighbours before the main scan.
        if (timeMarker >= 0) {

      // A trailing 'T', as in "P1YT", is rejected.
      if (timeMarker + 1 == length) {

        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                          return false;
      }

      // The character before 'T' must be 'P' or a date designator, so "P1T2H" is rejected because
      // '1' precedes the 'T'.
      prevChar = value.charAt(timeMarker - 1);
      if (!(prevChar == DURATION_INDICATOR || prevChar == YEAR_COMPONENT
      || prevChar == MONTH_COMPONENT || prevChar == DAY_COMPONENT)) {

        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                          return false;
      }
    }

        // 0 means no designator seen yet.
        int counterLevel = 0;
    // Digits are skipped; each non-digit is checked, then prevMarker moves past it.
    for (int i = prevMarker; i < length; ++i) {
      char c = value.charAt(i);
      // i - prevMarker == 0 in the cases below means no digit stands between the previous marker
      // and this designator, as in "PY".
      if (!CharacterClasses.isDigit(c)) {
        switch (c) {
    case YEAR_COMPONENT:

      // Validate:
      //   Has not been validated this rule before.
      //   Legal number precedes component mark.
      if (!isComponentSupported(YEAR_COUNTER) || counterLevel >= YEAR_COUNTER
          || (timeMarker >= 0 && i > timeMarker) || (i - prevMarker == 0)) {

        // Y is rejected if it is unsupported, repeated or out of order, appears in the time part,
        // or has no digits.
        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }
      // Raising counterLevel prevents any later Y.
      counterLevel = YEAR_COUNTER;
      break;
    // 'M' stands for both months and minutes. The support check treats it as MONTH_COUNTER before
    // the time separator, and as MINUTE_COUNTER after it.
    case MONTH_COMPONENT:

      // Validate:
      //   Has not been validated this rule before.
      //   Legal number precedes component mark.
      if (!isComponentSupported((timeMarker < 0 || i < timeMarker)?
                MONTH_COUNTER:MINUTE_COUNTER)
          || ((counterLevel >= MONTH_COUNTER) && (timeMarker < 0 || i < timeMarker))
          || (counterLevel >= MINUTE_COUNTER) || (i - prevMarker == 0)) {

        // Before 'T' a second M or an M after D is rejected; after 'T' an M following S is
        // rejected.
        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }
      // In "P2MT5M" the first M sets level 2 and the second, after 'T', sets level 5.
      counterLevel = (timeMarker < 0 || i < timeMarker)?
                        MONTH_COUNTER:MINUTE_COUNTER;
      break;
    // D must come before 'T' and after at most Y and M.
    case DAY_COMPONENT:

      // Validate:
      //   Has not been validated this rule before.
      //   Legal number precedes component mark.
      if ((counterLevel >= DAY_COUNTER) || (timeMarker >= 0 && i > timeMarker)
          || (counterLevel < DAY_COUNTER && i - prevMarker == 0)){

        // Reached for "P1D2D", "PT1D" or "PD".
        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }

      // Raising counterLevel prevents any later D.
      counterLevel = DAY_COUNTER;
      break;
    // H is allowed only in the time part, and only once.
    case HOUR_COMPONENT:

      // Validate:
      //   Indicator is supported.
      //   Is after time separator.
      //   Has not been validated this rule before.
      //   Legal number precedes component mark.
      if (!isComponentSupported(HOUR_COUNTER) || timeMarker < 0 || i < timeMarker
          || (counterLevel >= HOUR_COUNTER) || (i - prevMarker == 0)){

        // Reached for "P1H", "PT1H1H" or "PTH".
        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }

      counterLevel = HOUR_COUNTER;
      break;
    // S closes the value; a later designator fails its own level check.
    case SECOND_COMPONENT:

      // Validate:
      //   Indicator is supported.
      //   Is after time separator.
      //   Has not been validated this rule before.
      //   Legal number precedes component mark.
      if (!isComponentSupported(SECOND_COUNTER) || timeMarker < 0 || i < timeMarker
          || (counterLevel >= SECOND_COUNTER) || (i - prevMarker == 0)){

        // Reached for "P1S", "PT1S1S" or "PTS".
        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }
      counterLevel = SECOND_COUNTER;
      break;
    // Accepts only the first 'T', the one located before the scan.
    case TIME_SEPARATOR:
      // Any later 'T', as in "PT1HT2M", differs from timeMarker.
      if (i != timeMarker) {

        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }
      break;
    // Any other non-digit is accepted only as the decimal point of the seconds.
    default:

            // The '.' needs digits before it, no S yet, and digits then 'S' after it; "PT1.S" and
            // "PT1.5M" are rejected.
            if (c != '.' || counterLevel >= SECOND_COUNTER || i - prevMarker == 0
                || !isSecondsFraction(value, i + 1, length)) {

        if (isDataClean)
          context.error(ValidationConstraint.simpleTypeValidation(
                getSchemaComponent().toString(),
                value.toString(), getDataTypeName()));

                                return false;
      }
        }
        // Also set after 'T' and '.', so the next designator or the digits after '.' are counted
        // from here.
        prevMarker = i+1;
      }
    }

        // Check that the last character is a component type identifier.
        if (CharacterClasses.isDigit(value.charAt(length - 1))) {

      // A trailing number with no designator, as in "P1Y2", is rejected.
      if (isDataClean)
        context.error(ValidationConstraint.simpleTypeValidation(
                        getSchemaComponent().toString(),
                        value.toString(), getDataTypeName()));

      return false;
    }

        // Reached once every designator passed its checks and the value ends with one.
        return true;
  }  // validateType( ValidationContext, CharArrayReference ):  boolean


  public final int getClassId() {
    return CLASS;
  }  // getClassId():  int


  public boolean merge(ValidationContext context, ValidationFacet facet,
           boolean isSchemaError) throws ValidationException {
    // Only the listed facets go to the inherited merge; any other facet id returns false.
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
  } // merge(ValidationContext,ValidationFacet, boolean):  boolean


  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XSDDuration(schemaComponent, this);
  }  // copy( SchemaComponent ):  ValidationFacet


  /**
   * The data type code, distinct from the class id 20.
   */
  public int getDataType( ) {
    return 19;
  }  // getDataType():  int


  // Checks that the digits starting at start are directly followed by the seconds designator.
  private static boolean isSecondsFraction(CharArrayReference value, int start, int length) {
    // Starts just after the '.'; zero digits are allowed here because the caller has already
    // checked digits before the '.'.
    int j = start;
    while (j < length && CharacterClasses.isDigit(value.charAt(j)))
      ++j;
    // For "6.75S", scanning from the '7' stops at the 'S' and returns true.
    return j < length && value.charAt(j) == SECOND_COMPONENT;
  }  // isSecondsFraction( CharArrayReference, int, int ):  boolean


  // Checks if the component with the given counter is supported
  // in the current schema.
  protected boolean isComponentSupported(int component) {
    // Every component is accepted here; a subclass may override this to reject some counters.
    return true;
  }  // isComponentSupported( int ):  boolean

}  // XSDDuration
