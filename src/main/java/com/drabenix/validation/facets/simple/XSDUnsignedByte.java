/*
 * Narrows the unsigned integer chain to the range 0 to 255. It does this by merging
 * fraction-digit, total-digit and inclusive-bound facets in setLimits, while validation itself
 * comes from the superclasses. getClassId returns this class's own id, and copy rebuilds an
 * XSDUnsignedByte through the copy constructor.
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

public class XSDUnsignedByte extends XSDUnsignedShort
  {
    public static final int CLASS = 52;

    /**
     * The class constructor.
     */
    public XSDUnsignedByte(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    protected XSDUnsignedByte(SchemaComponent schemaElement, XSDUnsignedByte xsdub)
      {
        super(schemaElement, xsdub);
      }

    public int getClassId()
      {
        return CLASS;
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDUnsignedByte(schemaElement, this);
      }

    /**
     * Returns the data type identifier.
     */
    public int getDataType()
      {
        return 51;
      }

    /**
     * Overrides the inherited setLimits without calling super, so only these four facets are
     * merged here. TotalDigits 3 matches the three digits of 255, FractionDigits 0 rules out any
     * fractional part, and the boolean results of merge are not checked.
     */
    protected void setLimits(ValidationContext context) throws ValidationException
      {
        SchemaComponent comp = this.getSchemaComponent();

        this.merge(context, new FractionDigits(comp, 0        ), false);
        this.merge(context, new TotalDigits(comp, 3           ), false);
        this.merge(context, new MaxInclusive(context, comp, new CharString("255"), null, 51), false);
        this.merge(context, new MinInclusive(context, comp, new CharString("0")  , null, 51), false);
      }
  }
