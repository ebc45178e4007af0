/*
 * Narrows the unsigned int type to the range 0 to 65535 by merging fraction-digit, total-digit and
 * inclusive-bound facets in setLimits. Validation is inherited. XSDUnsignedByte extends this class
 * with its own narrower limits, and copy rebuilds an XSDUnsignedShort through the copy
 * constructor.
 */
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

public class XSDUnsignedShort extends XSDUnsignedInt
                              /*
                               * The XSDUnsignedShort class represents the xsd:UnsignedShort
                               * built-in data type.
                               */
{
  public static final int CLASS = 55;

  /**
   * The class constructor.
   */
  public XSDUnsignedShort(SchemaComponent schemaElement)
  {
    super(schemaElement);
  }

  protected XSDUnsignedShort(SchemaComponent schemaElement, XSDUnsignedShort xsdus)
  {
    super(schemaElement, xsdus);
  }

  public int getClassId()
  {
    return CLASS;
  }

  public ValidationFacet copy(SchemaComponent schemaElement)
  {
    return new XSDUnsignedShort(schemaElement, this);
  }

  /**
   * Returns the data type identifier.
   */
  public int getDataType()
  {
    return 54;
  }

  /**
   * Replaces the inherited setLimits without calling super, so the unsigned int bounds are not
   * merged here. 65535 is 2^16 − 1, five digits, hence TotalDigits 5, and FractionDigits 0 forbids
   * a fractional part.
   */
  protected void setLimits(ValidationContext context) throws ValidationException {
    SchemaComponent comp = this.getSchemaComponent();

    this.merge(context, new FractionDigits(comp, 0), false);
    this.merge(context, new TotalDigits(comp, 5), false);
    this.merge(context, new MaxInclusive(context, comp, new CharString("65535"),
        null, 54), false);
    this.merge(context, new MinInclusive(context,comp, new CharString("0"),
        null, 54), false);
  }
}
