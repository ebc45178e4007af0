package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The built-in datatype<code>xdt:anyAtomicType</code>.
 * 
 */
public class XDTAnyAtomicType extends XSDAnySimpleType {
	
	/**
	 * Constructor XDTAnyAtomicType
	 * @param schemaComponent
	 */
	public XDTAnyAtomicType(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}
	
	/**
	 * Used by copy(); each subclass passes its original up this chain, so a copy is built through
	 * the same constructors as the original.
	 */
	protected XDTAnyAtomicType(SchemaComponent schemaComponent, XDTAnyAtomicType orig) {
		super(schemaComponent, orig);
	}
	
	/**
	 * This method should be overloaded by subclasses. It creates a copy of the ValidationFacet instance.
	 * @param schemaComponent holds a reference to it's SchemaComponent
	 * @return ValidationFacet - the copy of the class
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XDTAnyAtomicType(schemaComponent, this);
	}
	
    /**
     * getName() uses this as an index into DataTypes.NAMES.
     */
    public int getDataType() {
        return 3;
    }
}
