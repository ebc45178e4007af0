package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xdt:RestrictedXPath</code> datatype.
 */
public final class XSDRestrictedXPath extends XSDXPath {

  /**
   * Class id.
   */
  public static final int CLASS = 702;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDRestrictedXPath(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDRestrictedXPath(SchemaComponent component, XSDRestrictedXPath original) {
    super(component, original);
  }

  /**
   * {@inheritDoc}
   */
  public final int getClassId() {
    // CLASS must stay distinct from the other class ids, since merge switches on them.
    return CLASS;
  }

  /**
   * {@inheritDoc}
   */
  public ValidationFacet copy(SchemaComponent component) {
    // Uses the copy constructor and passes this instance as the original.
    return new XSDRestrictedXPath(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    // 57 is the data type code, which is numbered separately from the class id CLASS.
    return 57;
  }
}
