package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The built-in datatype<code>xdt:yearMonthDuration</code>.
 * 
 */
public class XDTYearMonthDuration extends XSDDuration {
	
	/**
	 * Constructor XDTYearMonthDuration
	 * @param schemaComponent
	 */
	public XDTYearMonthDuration(SchemaComponent schemaComponent) {
		super(schemaComponent);
	}
	
	protected XDTYearMonthDuration(SchemaComponent schemaComponent, XDTYearMonthDuration orig) {
		super(schemaComponent, orig);
	}
	
	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XDTYearMonthDuration(schemaComponent, this);
	}
	
    public int getDataType() {
        return 55;
    }
    
    // only the year and month components are part of a year-month duration
    protected boolean isComponentSupported(int componentType) {
        switch (componentType)  {
          case 1 :
          case 2 :
              return true;
        }
        return false;
    }      
}
