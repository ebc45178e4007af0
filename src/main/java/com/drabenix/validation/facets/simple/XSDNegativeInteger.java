/*
 * Validates the negativeInteger type as a subclass of the nonPositiveInteger type. Its setLimits
 * merges only an exclusive maximum of "0", so "-1" passes the bound while "0" fails it.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;

/**
 * The <code>negativeInteger</code> simple type.
 *
 */
public class XSDNegativeInteger extends XSDNonPositiveInteger {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 39;	
	
public XSDNegativeInteger(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                   

protected XSDNegativeInteger(final SchemaComponent schemaComponent, final XSDNegativeInteger toCopy) {
	super(schemaComponent, toCopy);
}                                   

public int getClassId() {
	return XSDNegativeInteger.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDNegativeInteger(schemaComponent, this);
}
                                        
	                                         
/**
 * The override does not call super and, unlike XSDNonNegativeInteger's version, merges no
 * fractionDigits facet.
 */
protected void setLimits(final ValidationContext context) throws ValidationException {
	// The bound is exclusive, so zero itself is out of range. The final argument, 38, matches the
	// value returned by getDataType.
	merge(context, new MaxExclusive(context, getSchemaComponent(), new CharString("0"), null, 38), false);
}


public int getDataType() {
	return 38;
}
	
	
}
