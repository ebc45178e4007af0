/*
 * Validates the NMTOKEN type. validateType rejects an empty value and any character that fails
 * isNameCharacter. The first character gets no name-start test, so it follows the same rule as the
 * rest. Only after every character passes does it apply the standalone external-subset
 * normalization check. getWhiteSpace returns the same pair of values as the ID and IDREF types.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The <code>NMTOKEN</code> simple type. 
 *
 */
public final class XSDNmToken extends XSDToken {
	
	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 40;


public XSDNmToken(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                   

/**
 * Public copy constructor used by copy.
 */
public XSDNmToken(final SchemaComponent schemaComponent, final XSDNmToken toCopy) {
	super(schemaComponent, toCopy);
}                                   

public int getClassId() {
	return XSDNmToken.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDNmToken(schemaComponent, this);
}
                                                 
                                         
public int getDataType() {
	return 39;
}
	                                         

protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean failValidation) throws ValidationException {
	final int len = value.length();
	// An empty value is reported as an error and returns false.
	if (len == 0) {
		if (failValidation)
			context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
		return false;
	} else {
		// The loop starts at index 0 and applies only isNameCharacter, so a character allowed
		// inside a name is also allowed first.
		for (int i = 0; i < len; ++i) {
			if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
				if (failValidation)
					context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
				return false;
			}
		}
		// This runs only after every character passes. A standalone document whose class id Attribute.CLASS
		// external-subset declaration normalized the value gets an error, and true is still
		// returned.
		final SchemaComponent attributeDecl = typeAnnotation != null ? typeAnnotation.getSchemaType() : null;
		if (attributeDecl != null && attributeDecl.getClassId() == Attribute.CLASS && context.isStandalone()) {
			// typeAnnotation cannot be null here, because attributeDecl is non-null only when
			// typeAnnotation was.
			if (attributeDecl.isExternalSubset() && typeAnnotation.isWhiteSpaceNormalized())
				context.error(DTDConstraint.attributeNormalizedExternalSubset(attributeDecl.getName().toString(), attributeDecl.getBase().toString(), value.toString()));
		}
		return true;
    }
}
                                        	

/**
 * Returns 1 when called from the schema analyzer and 0 otherwise.
 */
protected int getWhiteSpace(final boolean fromSchemaAnalyzer) {
	return fromSchemaAnalyzer ? 1 : 0;
}

}
