package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.MaxInclusive;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:nonPositiveInteger</code> datatype.
 */
public class XSDNonPositiveInteger extends XSDInteger {

  /**
   * Class id.
   */
  public static final int CLASS = 43;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDNonPositiveInteger(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDNonPositiveInteger(SchemaComponent component, XSDNonPositiveInteger original) {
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
    // Uses the copy constructor and passes this instance as the original, unlike
    // XSDNormalizedString.copy, which builds a fresh instance.
    return new XSDNonPositiveInteger(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 42;
  }

  /**
   * {@inheritDoc}
   */
  protected void setLimits(ValidationContext context) throws ValidationException {
    SchemaComponent component = getSchemaComponent();
    CharString lexical;

    /* maxInclusive = 0 */
    lexical = new CharString("0");
    // Only an upper bound of zero is added here, so any value above zero is rejected. The code 42
    // passed to MaxInclusive matches getDataType and must change with it.
    merge(context, new MaxInclusive(context, component, lexical, null, 42), false);
  }
}
