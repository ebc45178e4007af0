package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The built-in datatype<code>xdt:dayTimeDuration</code>.
 * 
 */
public class XDTDayTimeDuration extends XSDDuration {

	/**
	 * Constructor XDTDayTimeDuration
	 * @param schemaComponent
	 */
	public XDTDayTimeDuration(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}
	
	protected XDTDayTimeDuration(SchemaComponent schemaComponent, XDTDayTimeDuration orig) {
		super(schemaComponent, orig);
	}
	
	/**
	 * Creates a copy of this facet bound to the given schema component.
	 * 
	 * This method should be overloaded by subclasses.
	 * 
	 * @param schemaComponent a SchemaComponent property reference.
	 * @return the copied ValidationFacet instance.
	 */
	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XDTDayTimeDuration(schemaComponent, this);
	}

	/**
	 * Return the datatype constant that identifies the <code>xdt:dayTimeDuration</code>.
	 * 
	 * @return the data type identifier of this class.
	 */
    public int getDataType() {
        // getName() uses this as an index into DataTypes.NAMES, so the value must stay within that
        // table.
        return 16;
    }
    
    // the year and month components are not part of a day-time duration
    protected boolean isComponentSupported(int componentType) {
        switch (componentType)  {
          case 1 :
          case 2 :
              return false;
        }
        return true;
    }      
}
