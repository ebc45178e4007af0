package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.TotalDigits;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:short</code> datatype.
 */
public class XSDShort extends XSDLong {

  /**
   * Class id.
   */
  public static final int CLASS = 48;

  /**
   * Type Name.
   */
  public static final CharString NAME = new CharString("short");

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDShort(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDShort(SchemaComponent component, XSDShort original) {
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
    // Uses the copy constructor and passes this instance as the original.
    return new XSDShort(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 47;
  }

  /**
   * {@inheritDoc}
   */
  protected void setLimits(ValidationContext context) throws ValidationException {
    // Narrows the inherited range to a 16-bit signed value, -32768 to 32767. totalDigits is 5
    // because that is the digit count of the widest bound. The code 47 passed to both range facets
    // matches getDataType and must change with it.
    SchemaComponent schemaComponent = getSchemaComponent();
    CharString lexical;
    /* fractionDigits = 0 */
    merge(context, new FractionDigits(schemaComponent, 0), false);

    /* totalDigits = 5 */
    merge(context, new TotalDigits(schemaComponent, 5), false);

    /* maxInclusive = 32767 */
    lexical = new CharString("32767");
    merge(context, new MaxInclusive(context, schemaComponent, lexical, null, 47), false);

    /* minInclusive = -32768 */
    lexical = new CharString("-32768");
    merge(context, new MinInclusive(context, schemaComponent, lexical, null, 47), false);
  }

}
