/*
 * Validates the NCName type, a name without colons. The static validate method checks any
 * CharSequence without reporting. validateType checks a value and reports through the context when
 * failValidation is set. Both reject an empty value and any colon after the first character, but
 * they apply different first-character rules. The ID and IDREF types run validateType before their
 * own checks.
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
 * The <code>NCName</code> simple type.
 *
 */
public class XSDNCName extends XSDName {          

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 38;
	

public XSDNCName(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}

public XSDNCName(final SchemaComponent schemaComponent, final XSDNCName toCopy) {
	super(schemaComponent, toCopy);
}

/**
 * Returns false for an empty sequence and reports nothing. ":a" fails on its first character and
 * "a:b" fails on the colon at index 1.
 */
public static boolean validate(final CharSequence name) {
	assert name != null : "XSDNCName::validate(): charSequence is null.";
	final int len = name.length();
	if (len > 0) {
		final char ch = name.charAt(0);
		// The colon is excluded explicitly, on top of isLegalNameStart, so ':' is rejected
		// whatever that class accepts.
		if ((CharacterClasses.isLegalNameStart(ch)) && (ch != ':')) {
			for (int i = 1; i < len; ++i) {
				if (name.charAt(i) == ':' || !CharacterClasses.isNameCharacter(name.charAt(i))) {
					return false;
				}                                     
			}
			return true;  
		}
	}                     
	return false;
}             


/**
 * The first character must be '_' or a character for which CharacterClasses.isLetter is true;
 * isLegalNameStart is not consulted here.
 */
protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean failValidation) throws ValidationException {
	final int len = value.length();
	// An empty value is reported as an error and returns false.
	if (len == 0) {
		if (failValidation)
			context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
		return false;
	} else {
		final char firstCh = value.charAt(0);
		if ((firstCh != '_') && !CharacterClasses.isLetter(firstCh)) {
			if (failValidation)
				context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
			return false;
		} else {
			// colons are not allowed in a non-colonized name
			char ch;
			for (int i = 1; i < len; ++i) {
				ch = value.charAt(i);
				// The colon test comes first, so ':' fails even if isNameCharacter would accept
				// it.
				if (ch == ':' || !CharacterClasses.isNameCharacter(ch)) {
					if (failValidation)
						context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
					return false;		
				}
			}
			return true;
		}
	}
}

public int getClassId() {
	return XSDNCName.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDNCName(schemaComponent, this);
}
                                        

public int getDataType() {
	return 37;
}
	                                         

}
