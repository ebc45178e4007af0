/*
 * Validates the IDREF type on top of the NCName check. After the NCName check passes, validateType
 * records the typed value as a reference in the context's ID group when ID validation is enabled.
 * It then applies the same standalone external-subset normalization check as the ID type. The
 * result of recording the reference never feeds the return value.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The <code>IDREF</code> simple type. 
 *
 */
public final class XSDIdRef extends XSDNCName {
	
	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 31;
	
	public XSDIdRef(final SchemaComponent schemaComponent) {
		super(schemaComponent);
	}                                   

/**
 * Protected copy constructor reached through copy.
 */
protected XSDIdRef(final SchemaComponent schemaComponent, final XSDIdRef toCopy) {
	super(schemaComponent, toCopy);
}                                   

public int getClassId() {
	return XSDIdRef.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDIdRef(schemaComponent, this);
}                                                                                             

public int getDataType() {
	return 30;
}
	                                         

/**
 * Returns 1 when called from the schema analyzer and 0 otherwise, the same as the ID type.
 */
protected int getWhiteSpace(final boolean fromSchemaAnalyzer) {
	return fromSchemaAnalyzer ? 1 : 0;
}

protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean throwException) throws ValidationException {
	// Only a value that passes the NCName check is recorded as a reference.
	if (super.validateType(context, value, typeAnnotation, throwException)) {
		if (context.isIDValidationEnabled()) {
			final KeyGroup idGroup = context.getIDGroup();
			// The reference is recorded with a null first argument, and nothing from addReference
			// affects the result, so an unmatched reference cannot make this method return false.
			idGroup.addReference(null, context, typeAnnotation.getTypedValue());
		}
		final SchemaComponent attributeDecl = typeAnnotation != null ? typeAnnotation.getSchemaType() : null;
		// This is the same standalone rule as for ID: a class id Attribute.CLASS declaration from the external
		// subset with a normalized value is reported.
		if (attributeDecl != null && attributeDecl.getClassId() == Attribute.CLASS && context.isStandalone()) {
			if (attributeDecl.isExternalSubset() && typeAnnotation.isWhiteSpaceNormalized()) 
				context.error(DTDConstraint.attributeNormalizedExternalSubset(attributeDecl.getName().toString(), attributeDecl.getBase().toString(), value.toString()));
		}
		// true follows from the syntax check alone, even when the standalone check above reported
		// an error.
		return true;
	}
	return false;
}
                                                 
	
}
