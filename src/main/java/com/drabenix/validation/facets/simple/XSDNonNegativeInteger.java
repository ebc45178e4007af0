/*
 * Validates the nonNegativeInteger type as an integer whose setLimits merges a fractionDigits
 * facet of 0 and an inclusive minimum of "0". As a result, "0" and "7" pass while "-1" and "0.5"
 * fail.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * The <code>nonNegativeInteger</code> simple type.
 *
 */
public class XSDNonNegativeInteger extends XSDInteger {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 42;	
		
public XSDNonNegativeInteger(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                   

protected XSDNonNegativeInteger(final SchemaComponent schemaComponent, final XSDNonNegativeInteger toCopy) {
	super(schemaComponent, toCopy);
}                                   

public int getClassId() {
	return XSDNonNegativeInteger.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDNonNegativeInteger(schemaComponent, this);
}
                                        

public int getDataType() {
	return 41;
}

/**
 * The override does not call XSDInteger.setLimits, so it merges fractionDigits 0 itself.
 */
protected void setLimits(final ValidationContext context) throws ValidationException {
	final SchemaComponent schemaComponent = getSchemaComponent(); 
	merge(context, new FractionDigits(schemaComponent, 0), false);
	// The bound is inclusive, so zero itself is valid. The final argument, 41, matches the value
	// returned by getDataType.
	merge(context, new MinInclusive(context, schemaComponent, new CharString("0"), null, 41), false);
}
}
