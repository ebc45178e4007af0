package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MinExclusive;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:positiveInteger</code> datatype.
 */
public class XSDPositiveInteger extends XSDNonNegativeInteger {

  /**
   * Class id.
   */
  public static final int CLASS = 46;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDPositiveInteger(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDPositiveInteger(SchemaComponent component, XSDPositiveInteger original) {
    super(component, original);
  }

  /**
   * {@inheritDoc}
   */
  public int getClassId() {
    return CLASS;
  }

  /**
   * {@inheritDoc}
   */
  public ValidationFacet copy(SchemaComponent component) {
    return new XSDPositiveInteger(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 45;
  }

  /**
   * {@inheritDoc}
   */
  protected void setLimits(ValidationContext context) throws ValidationException {
    // Adds two bounds: no fraction digits, and values strictly above zero. The code 45 matches
    // getDataType and must stay in step with it.
    SchemaComponent component = getSchemaComponent();
    CharString lexical;
    /* fractionDigits = 0 */
    merge(context, new FractionDigits(component, 0), false);

    /* minExclusive = 0 */
    lexical = new CharString("0");
    merge(context, new MinExclusive(context, component, lexical, null, 45), false);
  }

  /**
   * Determines if a given lexical value consists only of digits, ignoring
   * surrounding whitespace.
   *
   * @param charSequence lexical int.
   *
   * @return true if the given lexical value contains only digits.
   */
  public static boolean validate(CharSequence charSequence) {
    assert charSequence != null : "XSDPositiveInteger::parse(): charArrayReference is null.";

    int start = 0;
    int end = charSequence.length();

    // skip whitespaces at the beginning
    while (start < end) {
      if (!CharacterClasses.isWhitespace(charSequence.charAt(start))) break;
      start++;
    }

    // skip whitespaces at the end
    while (start < end) {
      if (!CharacterClasses.isWhitespace(charSequence.charAt(end-1))) break;
      end--;
    }

    // Reads digits right to left. Any non-digit, including a sign or an inner space, returns
    // false.
    int index = end-1;
    while (index >= start) {
      char c = charSequence.charAt(index);
      if (!CharacterClasses.isDigit(c)) {
        return false;
      }
      index--;
    }
    return true;
  }

  /**
   * Parses an integer.
   *
   * @param charSequence lexical integer value.
   *
   * @return <code>positiveInt</code> value, or null if the value is empty or not all digits.
   */
  public static Integer parse(CharSequence charSequence) {
    assert charSequence != null : "XSDPositiveInteger::parse(): charArrayReference is null.";

    int total = 0, multiplier = 1;
    int start = 0, end = charSequence.length();

    // skip whitespaces at the beginning
    while (start < end) {
      if (!CharacterClasses.isWhitespace(charSequence.charAt(start))) break;
      start++;
    }

    // skip whitespaces at the end
    while (start < end) {
      if (!CharacterClasses.isWhitespace(charSequence.charAt(end-1))) break;
      end--;
    }

    // Scans from the last digit so the multiplier grows with each place. For " 42 ", 2*1 gives 2,
    // then 4*10 gives 42.
    int index = end-1;
    while (index >= start) {
      char c = charSequence.charAt(index);
      if (!CharacterClasses.isDigit(c)) {
        return null;
      }
      total += (c - '0') * multiplier;
      // Computes multiplier*8 + multiplier*2, so the multiplier grows tenfold per digit: 1, 10,
      // 100.
      multiplier = (multiplier << 3) + (multiplier << 1);
      index--;
    }
    // Null is returned for zero-length input. This test uses the trimmed length.
    return end > start ? new Integer(total) : null;
  }
}
