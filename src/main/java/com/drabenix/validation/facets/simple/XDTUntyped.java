package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The <code>xdt:untyped</code> datatype.
 * 
 */
public class XDTUntyped extends XSDAnyType {
	
	/**
	 * The class id for this class.
	 */
	public final static int CLASS = 56;
    
	/**
	 * Constructor XDTUntyped
	 * @param schemaComponent 
	 */
	public XDTUntyped(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}

	protected XDTUntyped(SchemaComponent schemaComponent, XDTUntyped orig) {
		super(schemaComponent, orig);
	}
	
	/**
	 * Method validateType override for <code>xdt:untyped</code>.
	 */
	protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
	    assert (value != null) : "XDTUntyped::validate(): value is null.";
		return true;
	}
	
    /**
     * Internal class identifier for the <code>xdt:untyped</code> class.
     */
    public int getClassId() {
        return XDTUntyped.CLASS;
    }
    
	/**
	 * Creates a copy of this facet bound to the given schema component.
	 * 
	 * This method should be overloaded by subclasses.
	 * 
	 * @param component The <code>schema component</code> the copy belongs to
	 * 
	 * @return The copied facet.
	 */
	public ValidationFacet copy(SchemaComponent component) {
		return new XDTUntyped(component, this);
	}

    /**
     * Return the datatype constant that identifies the <code>xdt:untyped</code>.
     * 
     * @return the data type identifier of this class.
     */
    public int getDataType() {
        return 5;
    }
}
