/*
 * Validates the XML Schema hexBinary type. validateType rejects a value whose length is odd, then
 * rejects it at the first character that is not a hex digit. It calls context.error only when
 * failValidation is set and returns false in either case. merge passes just five constraining
 * facets (enumeration, length, maxLength, minLength and pattern) to the superclass and returns
 * false for every other facet. copy clones the facet for another schema component through the
 * private copy constructor.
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
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;

/**
 * The <code>hexBinary</code> simple type. 
 *
 */
public final class XSDHexBinary extends XDTAnyAtomicType {

	/**
	 * Class id returned by getClassId; merge switches such as the one below compare facets by
	 * these ids, so the value has to stay distinct from the ids it is compared with.
	 */
	public static final int CLASS = 29;


public XSDHexBinary(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}                                                 

/**
 * Reached only through copy, which passes the new schema component together with this instance.
 */
private XSDHexBinary(final SchemaComponent schemaComponent, final XSDHexBinary orig) {
	super(schemaComponent, orig);
}


/**
 * Accepts only an even-length run of hex digits, possibly empty, since each octet takes two digits.
 * "0aFF" passes, while "ABC" fails on its length before any digit is checked.
 */
protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean failValidation) throws ValidationException {
	assert value != null : "XSDHexBinary::validate(): value is null.";
	final int length = value.length();
	// The low bit of the length is 1 exactly when the length is odd, so a length of 3 gives 3 & 1
	// = 1 and is rejected.
	if ((length & 1) != 0) {
		// The error is raised only on request; false is returned either way, so a caller can probe
		// a value silently by passing false.
		if (failValidation)
			context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
		return false;
	}
	for (int i = 0; i < length; ++i) {
		// The reported error carries the whole value rather than the offending character.
		if (!CharacterClasses.isHexidecimalCharacter(value.charAt(i))) {
			if (failValidation)
				context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
			return false;
		}                                     
	}
	return true;
}

public int getClassId() {
	return XSDHexBinary.CLASS;
}

public boolean merge(final ValidationContext context, final ValidationFacet facet, final boolean inheritValidationFacet) throws ValidationException {
	// A facet that is not listed, for example a bound or digit facet, makes merge return false
	// without reaching super.merge.
	switch (facet.getClassId()) {
		case Enumeration.CLASS:
		case LengthFacet.CLASS:
		case MaxLength.CLASS:
		case MinLength.CLASS:
		case PatternFacet.CLASS: return super.merge(context, facet, inheritValidationFacet);
		default: return false;
	}                                         
}
                                                                 

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDHexBinary(schemaComponent, this);
}

/**
 * Fixed data-type code, kept separate from the class id returned by getClassId.
 */
public int getDataType() {
	return 28;
}
	                                         

}
