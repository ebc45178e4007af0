/*
 * Recognizes the four xsd:boolean literals true, false, 1 and 0, both as a validation check and as
 * a static parser into Boolean. validateType compares the raw value by length first and then by
 * content against the CharString constants, reporting an error only when hasEnumerations is set.
 * parse runs the value through Strings.normalize first, maps it to Boolean.TRUE, Boolean.FALSE or
 * null, and releases the normalized copy in a finally block. merge admits only PatternFacet, and
 * getWhiteSpace returns 1 whatever its argument.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.PatternFacet;

/**
 * The built-in datatype<code>xsd:boolean</code>.
 * 
 */
public final class XSDBoolean extends XDTAnyAtomicType {
    
    /**
     * The class id for this class.
     */
	public final static int CLASS = 14;

	/**
	 * The length guard in validateType and parse picks which constant a value is compared with,
	 * e.g. a five-character value is only tested against false.
	 */
	private static final CharString TRUE1 = new CharString("true");
	private static final CharString TRUE2 = new CharString("1");
	private static final CharString FALSE1 = new CharString("false");
	private static final CharString FALSE2 = new CharString("0");

	/**
	 * Constructor XSDBoolean
	 * @param schemaComponent
	 */
	public XSDBoolean(SchemaComponent schemaComponent) {
	    super(schemaComponent);
	}

	public XSDBoolean(SchemaComponent schemaComponent, XSDBoolean orig) {
		super(schemaComponent, orig);
	}
	
    public int getClassId() {
        return XSDBoolean.CLASS;
    }
   
    /**
     * Validates the <code>xsd:boolean</code> literal's value.
     * 
     * @param context
     * @param value - the document literal value to be validated
     * @param hasEnumerations
     * @return true - valid
     * @throws ValidationException
     */
    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
        assert (value != null) : "XSDBoolean::validate(): value is null.";
			    
		boolean isLegal;
		final int length = value.length();
		// An empty value fails at once, with no comparison.
		if (length == 0) {
		    isLegal = false;
		} else if ((length == 5) && value.equals(FALSE1)) {
	    	isLegal = true;
		} else if ((length == 4) && value.equals(TRUE1)) {
				    		
			isLegal = true;
		} else if (length == 1) {
		    // A single character is legal only as 1 or 0, so "t" or "2" fails.
		    isLegal = value.equals(TRUE2) || value.equals(FALSE2);
		} else {
            isLegal = false;
		}
		if (!isLegal) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
		}

		return isLegal;
	}

    /**
     * A non-null value that matches none of the literals, such as "yes", leaves isLegal null, so
     * callers must tell null apart from FALSE. A null value yields TRUE when hasEnumerations is
     * set and FALSE otherwise, without normalizing.
     */
    public static Boolean parse(CharArrayReference value, boolean hasEnumerations) {
		Boolean isLegal = null;
		CharArrayReference normalized = null;
		try {
		    if (value != null) {
                // All comparisons use the normalized copy rather than value, so whatever
                // Strings.normalize changes decides the match.
                normalized = Strings.normalize(value);
				final int length = normalized.length();
				if ((length == 5) && normalized.equals(FALSE1)) {
					isLegal = Boolean.FALSE;
				} else if ((length == 4) && normalized.equals(TRUE1)) {
					isLegal = Boolean.TRUE;
				} else if (length == 1) {
                    if (normalized.equals(FALSE2)) {
						isLegal = Boolean.FALSE;
					} else if (normalized.equals(TRUE2)) {
						isLegal = Boolean.TRUE;
					}
				}
			} else {
				isLegal = hasEnumerations ? Boolean.TRUE : Boolean.FALSE;
			}
	    } finally {
		    if (normalized != null) {
		        // Runs on every exit path, including an exception, and only when normalize
		        // produced a copy; the returned Boolean is a shared constant, not derived from the
		        // released copy.
		        normalized.release();
		        normalized = null;
		    }
		}
		return isLegal;
	}  
    
    public boolean merge(ValidationContext context, ValidationFacet facet, boolean isValidityFacet) throws ValidationException {
        // Only PatternFacet is merged; every other facet returns false.
        switch (facet.getClassId()) {
			case PatternFacet.CLASS :
			    return super.merge(context, facet, isValidityFacet);
		}
	    return false;
	}
    
    public ValidationFacet copy(SchemaComponent component) {
        return new XSDBoolean(component, this);
    }

    /**
     * Return the datatype constant that identifies the <code>xsd:boolean</code>.
     * 
     * @return the data type identifier of this class.
     */
    public int getDataType() {
        return 12;
    }
    
    /**
     * Whitespace customization override.
     * 
     *  @return <code>1</code>.
     */
    protected int getWhiteSpace(boolean hasEnumerations) {
        // Unlike XSDAnySimpleType, which returns 2 when its flag is true, this override returns 1
        // for both flag values.
        return 1;
    }
}
