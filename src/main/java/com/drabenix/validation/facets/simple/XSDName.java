/*
 * Validates the Name type. The first character must pass isLegalNameStart and every later
 * character must pass isNameCharacter, with no separate colon test. XSDNCName overrides
 * validateType without calling this version.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The <code>Name</code> simple type.
 *
 */
public class XSDName extends XSDToken {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 37;


public XSDName(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}

public XSDName(final SchemaComponent schemaComponent, final XSDName toCopy) {
	super(schemaComponent, toCopy);
}

protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean failValidation) throws ValidationException {
	final int len = value.length();
	// The length test runs first, so charAt(0) is never called on an empty value.
	if (len == 0 || !CharacterClasses.isLegalNameStart(value.charAt(0))) {
		if (failValidation)
			context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
		return false;
	} else {
		// Scanning starts at index 1 because the first character was already checked against the
		// name-start rule.
		for (int i = 1; i < len; ++i) {
			if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
				if (failValidation)
					context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
				return false;
			}
		}
		return true;
    }
}

public int getClassId() {
	return XSDName.CLASS;
}
	                                          

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDName(schemaComponent, this);
}

public int getDataType() {
	return 36;
}
	                                         

}
