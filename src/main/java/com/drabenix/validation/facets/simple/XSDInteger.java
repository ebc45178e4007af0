/*
 * Validates the XML Schema integer type as a decimal whose setLimits merges a fractionDigits facet
 * of 0. Subclasses override setLimits to add their own bounds. The overrides shown do not call
 * super, so each one repeats the fractionDigits merge when it needs it.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;

/**
 * The <code>integer</code> simple type.
 *
 */
public class XSDInteger extends XSDDecimal {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 34;	


public XSDInteger(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}

protected XSDInteger(final SchemaComponent schemaComponent, final XSDInteger toCopy) {
	super(schemaComponent, toCopy);
}

public int getClassId() {
	return XSDInteger.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDInteger(schemaComponent, this);
}

public int getDataType() {
	return 33;
}

/**
 * A fractionDigits value of 0 admits no digits after the decimal point, so "12" is accepted and
 * "12.5" is rejected.
 */
protected void setLimits(final ValidationContext context) throws ValidationException {
	merge(context, new FractionDigits(getSchemaComponent(), 0), false);
}

                                        

}
