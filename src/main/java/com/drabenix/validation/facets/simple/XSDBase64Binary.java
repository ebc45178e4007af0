/*
 * Checks xsd:base64Binary literals one character at a time against a character class mask, and
 * limits which constraining facets may be merged onto the type. validateType returns false at the
 * first character that fails the mask and reports an error to the context only when
 * hasEnumerations is set. merge filters facets by class id before delegating to the superclass,
 * and copy passes the original to the private copy constructor.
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
 * The built-in datatype<code>xsd:base64Binary</code>.
 * 
 */
public final class XSDBase64Binary extends XDTAnyAtomicType {
    
    /**
     * The class id for this class.
     */
	public final static int CLASS = 13;
   	
    /**
     * Bit mask handed to CharacterClasses.isOfType; a character is accepted only when isOfType
     * reports a match for this mask.
     */
    private static final short LEGAL_BASE64_MASK = 4128;

	/**
	 * Constructor for XSDBase64Binary.
	 * 
	 * @param component - parent schema component object
	 */
	public XSDBase64Binary(SchemaComponent component) {
	    super(component);
	}

	private XSDBase64Binary(SchemaComponent component, XSDBase64Binary orig) {
	    super(component, orig);
	}
    
    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
        assert (value != null) : "XSDBase64Binary::validate(): value is null.";
		final int length = value.length();
		// Only each character's class is tested, not length or grouping, so an empty value runs no
		// iterations and passes.
		for (int I = 0; I < length; I++) {
			if (!CharacterClasses.isOfType(value.charAt(I), LEGAL_BASE64_MASK)) {
	    		// Without enumerations the failure is silent, and only the false result signals it
	    		// to the caller.
	    		if (hasEnumerations) {
                    context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                }
				return false;
			}
		}
		return true;
	}  
	
    public final int getClassId() {
        return XSDBase64Binary.CLASS;
    }
   
    /**
     * Accepts the same facet ids as XSDAnyURI, except WhiteSpaceFacet; other facets return false
     * and are not merged.
     */
    public boolean merge(ValidationContext context, ValidationFacet facet, boolean isValidityFacet) throws ValidationException {
        switch (facet.getClassId()) {
	        case Enumeration.CLASS :
			case LengthFacet.CLASS :
			case MaxLength.CLASS :
			case MinLength.CLASS :
			case PatternFacet.CLASS :
			    return super.merge(context, facet, isValidityFacet);
		}
	    return false;
	}
	
    public ValidationFacet copy(SchemaComponent component) {
        return new XSDBase64Binary(component, this);
    }

    public int getDataType() {
        return 11;
    }
}
