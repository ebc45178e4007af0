/*
 * Validates the NMTOKENS type as a ListFacet whose item facet is an XSDNmToken. The
 * single-argument constructor installs that item facet. No validateType is overridden, so all
 * checking is done by ListFacet.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ListFacet;

/**
 * The <code>NMTOKENS</code> simple type. 
 *
 */
public final class XSDNmTokens extends ListFacet {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 41;


public XSDNmTokens(final SchemaComponent schemaComponent) {
	super(schemaComponent);	
	// A ValidationException thrown while installing the item facet is swallowed, so construction
	// never throws it.
	try {
		setValidationFacet(null, new XSDNmToken(schemaComponent));
	} catch (ValidationException ignored) { 
		/* ignored */ 
	}
}

/**
 * This constructor installs no item facet itself; anything it carries comes from ListFacet's copy
 * constructor.
 */
protected XSDNmTokens(final SchemaComponent schemaComponent, final XSDNmTokens toCopy) {
	super(schemaComponent, toCopy);
}

public int getClassId() {
	return XSDNmTokens.CLASS;
}

public XSDNmTokens copy(final SchemaComponent schemaComponent) {
	return new XSDNmTokens(schemaComponent, this);
}

public int getDataType() {
	return 40;
}

}
