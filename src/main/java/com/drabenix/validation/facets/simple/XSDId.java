/*
 * Validates the ID type on top of the NCName check. validateType first requires a valid NCName.
 * When ID validation is enabled, it then registers the typed value as a key in the context's ID
 * group. In a standalone document it also reports any whitespace-normalized value whose
 * declaration comes from the external subset. getWhiteSpace returns the same pair of values as the
 * IDREF and NMTOKEN types.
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
 * The <code>ID</code> simple type.
 *
 */
public final class XSDId extends XSDNCName {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 30;


public XSDId(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                   

/**
 * Public copy constructor used by copy.
 */
public XSDId(final SchemaComponent schemaComponent, final XSDId toCopy) {
	super(schemaComponent, toCopy);
}                                   


public int getClassId() {
	return XSDId.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDId(schemaComponent, this);
}                                                                                             

public int getDataType() {
	return 29;
}
	                                         

/**
 * Returns 1 when called from the schema analyzer and 0 otherwise.
 */
protected int getWhiteSpace(final boolean fromSchemaAnalyzer) {
	return fromSchemaAnalyzer ? 1 : 0;
}

protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean throwException) throws ValidationException {
	// A value that fails the NCName syntax returns false here and never reaches the ID group.
	if (super.validateType(context, value, typeAnnotation, throwException)) {
		boolean valid = true;
		final KeyGroup idGroup = context.getIDGroup();
		// valid stays true while ID validation is off, so the result then depends only on the
		// syntax check.
		if (context.isIDValidationEnabled())
			valid = idGroup.addKey(throwException, context, typeAnnotation.getTypedValue());
		// standalone documents may not rely on attribute normalization declared in the external subset
		final SchemaComponent attributeDecl = typeAnnotation != null ? typeAnnotation.getSchemaType() : null;
		// In a standalone document, an error is reported for a class id Attribute.CLASS declaration from the
		// external subset whose value was whitespace-normalized.
		if (attributeDecl != null && attributeDecl.getClassId() == Attribute.CLASS && context.isStandalone()) {
			// typeAnnotation cannot be null here, because attributeDecl is non-null only when
			// typeAnnotation was.
			if (attributeDecl.isExternalSubset() && typeAnnotation.isWhiteSpaceNormalized()) 
				context.error(DTDConstraint.attributeNormalizedExternalSubset(attributeDecl.getName().toString(), attributeDecl.getBase().toString(), value.toString()));
		}
		// With throwException set, true is returned even when addKey returned false. Only the
		// non-throwing path lets the key outcome decide the result.
		return throwException ? true : valid;
	}
	return false;
}
                                                 
	
}
