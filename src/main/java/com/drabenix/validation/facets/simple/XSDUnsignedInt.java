/*
 * Narrows the unsigned long type to the range 0 to 4294967295. It does this by merging
 * fraction-digit, total-digit and inclusive-bound facets in setLimits; parsing and validation come
 * from the superclasses. XSDUnsignedShort extends this class and replaces its limits with narrower
 * ones, and copy rebuilds an XSDUnsignedInt through the copy constructor.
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

public class XSDUnsignedInt extends XSDUnsignedLong
                            /*
                             * The XSDUnsignedInt class represents the xsd:unsignedInt
                             * built-in data type.
                             */
  {
    public static final int CLASS = 53;

    /**
     * The class constructor.
     */
    public XSDUnsignedInt(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    protected XSDUnsignedInt(SchemaComponent schemaElement, XSDUnsignedInt xsdui)
      {
        super(schemaElement, xsdui);
      }

    public int getClassId()
      {
        return CLASS;
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDUnsignedInt(schemaElement, this);
      }

    /**
     * Does not call super, so the unsigned long bounds are not merged here. 4294967295 is 2^32 −
     * 1, whose ten digits give TotalDigits 10, and FractionDigits 0 allows only whole numbers.
     */
    protected void setLimits(ValidationContext context) throws ValidationException
      {
        SchemaComponent comp = this.getSchemaComponent();

        this.merge(context, new FractionDigits(comp, 0         ), false);
        this.merge(context, new TotalDigits(comp, 10           ), false);
        this.merge(context, new MaxInclusive(context, comp, new CharString("4294967295"), null, 52), false);
        this.merge(context, new MinInclusive(context, comp, new CharString("0")         , null, 52), false);
      }

    /**
     * Returns the data type identifier.
     */
    public int getDataType()
      {
        return 52;
      }
  }
