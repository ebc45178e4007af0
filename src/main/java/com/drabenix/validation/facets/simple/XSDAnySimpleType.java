package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * <h2>Purpose</h2>
 * The <code>XSDAnySimpleType</code> class represents the simple hierarchy's
 * <code>xsd:anySimpleType</code> base type.
 * 
 * <p><h2>Description</h2>
 * <i>CVC Constraint Compliance</i><br>
 * This class does not validate any CVC constraints.<br><br>
 * 
 */
public class XSDAnySimpleType extends XSDAnyType {
    
	/**
	 * The class id for this class.
	 */
    public final static int CLASS = 0;

	/**
	 * Constructor XSDAnySimpleType
	 * @param schemaComponent
	 */
	public XSDAnySimpleType(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}
	
	protected XSDAnySimpleType(SchemaComponent schemaComponent, XSDAnySimpleType orig) {
		super(schemaComponent, orig);
	}

	/**
	 * Method validateType override for <code>xsd:anySimpleType</code>.
	 */
    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
        assert (value != null) : "XSDAnySimpleType::validate(): value is null.";
		return true;
	}
	
    /**
     * Internal class identifier for the <code>xsd:anySimpleType</code> class.
     */
    public int getClassId() {
        return XSDAnySimpleType.CLASS;
    }
    
	/**
	 * Creates a copy of this facet bound to the given schema component.
	 * 
	 * This method should be overloaded by subclasses.
	 * 
	 * @param component The <code>schema component</code> the copy belongs to
	 * 
	 * @return the copied facet.
	 */
	public ValidationFacet copy(SchemaComponent component) {
		return new XSDAnySimpleType(component, this);
	}

	/**
	 * Returns this instance unchanged.
	 * 
	 * @return the class instance.
	 */
	public ValidationFacet resolve(ValidationContext context, ValidationDocument document) throws ValidationException {
	    return this;
	}
    
    /**
     * Return the datatype constant that identifies the <code>xsd:anySimpleType</code>.
     * 
     * @return the data type identifier of this class.
     */
    public int getDataType() {
        return 2;
    }
    
    /**
     * Whitespace customization override.
     * 
     *  @return <code>2</code> when reporting errors; otherwise, <code>1</code>.
     */
    protected int getWhiteSpace(boolean reportErrors) {
        return reportErrors ? 2 : 1;
    }
}
