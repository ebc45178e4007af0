package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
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
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.types.XSAnyURI;

/**
 * The built-in datatype<code>xsd:anyURI</code>.
 * 
 */
public final class XSDAnyURI extends XSDAnySimpleType {
	
	/**
	 * The class id for this class.
	 */
	public static final int CLASS = 12;

	/**
	 * Constructor XSDAnyURI
	 * @param schemaComponent
	 */
	public XSDAnyURI(SchemaComponent schemaComponent) {
	    super(schemaComponent);
	}
	
	protected XSDAnyURI(SchemaComponent schemaComponent, XSDAnyURI orig) {
		super(schemaComponent, orig);
	}

	/**
	 * The lexical check is left to XSAnyURI.validate. On failure the error goes to the context
	 * only when hasEnumerations is true; otherwise the caller just gets false.
	 */
	protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
	    assert (value != null) : "XSDAnyURI::validate(): value is null.";
	    if (!XSAnyURI.validate(value)) {
			if (hasEnumerations) {
	    	    context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
	    	}
			return false;
		}
		return true;
	}  
    
	public final int getClassId() {
        return XSDAnyURI.CLASS;
    }
    
	/**
	 * Only facets with one of these class ids reach the superclass merge; any other facet is
	 * refused with false and no error. The list matches XSDBase64Binary's, plus WhiteSpaceFacet.
	 */
	public boolean merge(ValidationContext context, ValidationFacet facet, boolean isValidityFacet) throws ValidationException {
        switch (facet.getClassId()) {
	        case Enumeration.CLASS :
			case LengthFacet.CLASS :
			case MaxLength.CLASS :
			case MinLength.CLASS :
			case PatternFacet.CLASS :
			case WhiteSpaceFacet.CLASS :
			    return super.merge(context, facet, isValidityFacet);
		}
	    return false;
	}
	
	/**
	 * Creates a copy of this facet bound to the given schema component.
	 * 
	 * This method should be overloaded by subclasses.
	 * 
	 * @param schemaComponent The <code>schema component</code> the copy belongs to
	 * 
	 * @return The copied facet.
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XSDAnyURI(schemaComponent, this);
	}

    public int getDataType() {
        return 10;
    }
}
