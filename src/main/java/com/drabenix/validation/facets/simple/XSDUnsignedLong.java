/*
 * Restricts the non-negative integer type to the range 0 to 18446744073709551615 by merging four
 * facets in setLimits, and answers false to the inherited leading-plus-sign check. It is the root
 * of the unsigned chain, which XSDUnsignedInt, XSDUnsignedShort and XSDUnsignedByte each extend in
 * turn with narrower limits.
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

public class XSDUnsignedLong extends XSDNonNegativeInteger
                             /*
                              * The XSDUnsignedLong class represents the xsd:unsignedLong
                              * built-in data type.
                              */
  {
    public static final int CLASS = 54;

    /**
     * The class constructor.
     */
    public XSDUnsignedLong(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    protected XSDUnsignedLong(SchemaComponent schemaElement, XSDUnsignedLong xsdul)
      {
        super(schemaElement, xsdul);
      }

    public int getClassId()
      {
        return CLASS;
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDUnsignedLong(schemaElement, this);
      }

    /**
     * Returns the data type identifier.
     */
    public int getDataType()
      {
        return 53;
      }

    /**
     * 18446744073709551615 is 2^64 − 1, twenty digits, hence TotalDigits 20; MinInclusive 0 and
     * FractionDigits 0 keep values whole and non-negative. The merge results are ignored.
     */
    protected void setLimits(ValidationContext context) throws ValidationException
      {
        SchemaComponent comp = this.getSchemaComponent();

        this.merge(context, new FractionDigits(comp, 0              ), false);
        this.merge(context, new TotalDigits(comp, 20                ), false);
        this.merge(context, new MaxInclusive(context, comp, new CharString("18446744073709551615"), null, 53), false);
        this.merge(context, new MinInclusive(context, comp, new CharString("0")                  , null, 53), false);
      }

    /**
     * XSDUnsignedInt, XSDUnsignedShort and XSDUnsignedByte inherit this false answer, since none
     * of them overrides the method.
     */
    protected boolean allowsLeadingPlusSign()
      {
        return false;
      }
  }
