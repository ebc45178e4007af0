/*
 * Validates the language type as an XSDToken subclass that adds no check of its own. It overrides
 * only its class id, its data-type code and copy, so validation is whatever XSDToken performs.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The <code>language</code> simple type.
 *
 */
public final class XSDLanguage extends XSDToken {

	public static final int CLASS = 35;


public XSDLanguage(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}

protected XSDLanguage(final SchemaComponent schemaComponent, final XSDLanguage toCopy) {
	super(schemaComponent, toCopy);
}

public final int getClassId() {
	return XSDLanguage.CLASS;
}

/**
 * The clone stays an XSDLanguage, so its class id and data-type code are kept.
 */
public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDLanguage(schemaComponent, this);
}         

public int getDataType() {
	return 34;
}

	                                         

}
