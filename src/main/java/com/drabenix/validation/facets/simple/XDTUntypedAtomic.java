/*
 * Represents xdt:untypedAtomic as an XDTAnyAtomicType subclass that adds no value check of its
 * own; it only overrides copy and the data type id that XSDAnyType's getName uses to look up the
 * type name.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The built-in datatype<code>xdt:untypedAtomic</code>.
 * 
 */
public class XDTUntypedAtomic extends XDTAnyAtomicType {
	
	/**
	 * Constructor XDTUntypedAtomic
	 * @param schemaComponent
	 */
	public XDTUntypedAtomic(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}
	
	protected XDTUntypedAtomic(SchemaComponent schemaComponent, XDTUntypedAtomic orig) {
		super(schemaComponent, orig);
	}
	
	/**
	 * The copy is bound to the given component, and the original is passed up the copy constructor
	 * chain.
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XDTUntypedAtomic(schemaComponent, this);
	}

    public int getDataType() {
        return 4;
    }
}
