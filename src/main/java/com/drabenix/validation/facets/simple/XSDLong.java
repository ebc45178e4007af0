/*
 * Validates the XML Schema long type as an integer restricted in setLimits. setLimits merges a
 * fractionDigits facet of 0, a totalDigits facet of 20, and inclusive bounds taken from
 * Long.MIN_VALUE and Long.MAX_VALUE written as decimal strings. allowsLeadingPlusSign reports that
 * a leading plus sign is allowed.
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

/**
 * The <code>long</code> simple type.
 *
 */
public class XSDLong extends XSDInteger {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 36;	
	
public XSDLong(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                   

protected XSDLong(final SchemaComponent schemaComponent, final XSDLong toCopy) {
	super(schemaComponent, toCopy);
}                                   

public int getClassId() {
	return XSDLong.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDLong(schemaComponent, this);
}
                                        

public int getDataType() {
	return 35;
}
	                                         

/**
 * The override does not call XSDInteger.setLimits, so it merges fractionDigits 0 itself.
 */
protected void setLimits(final ValidationContext context) throws ValidationException {
	final SchemaComponent schemaComponent = getSchemaComponent();
	merge(context, new FractionDigits(schemaComponent, 0), false);
	// Long.MAX_VALUE, 9223372036854775807, has 19 digits, so any 20-digit value is still rejected
	// by the inclusive bounds merged next.
	merge(context, new TotalDigits(schemaComponent, 20), false);
	// String.valueOf produces "9223372036854775807" here and "-9223372036854775808" for the
	// minimum. The final argument, 35, matches the value returned by getDataType.
	merge(context, new MaxInclusive(context, schemaComponent, new CharString(String.valueOf(Long.MAX_VALUE)), null, 35), false);
	merge(context, new MinInclusive(context, schemaComponent, new CharString(String.valueOf(Long.MIN_VALUE)), null, 35), false);
}

// Values of this type may begin with a plus sign.
protected boolean allowsLeadingPlusSign() {
	// XSDInt inherits this, so int values accept a leading plus as well.
	return true;
}

}
