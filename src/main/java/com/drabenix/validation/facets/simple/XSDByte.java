/*
 * Models xsd:byte as XSDLong narrowed by limit facets: setLimits merges a zero fractionDigits
 * facet and inclusive bounds of -128 and 127 into this facet through merge. Besides that it only
 * overrides the class id, the data type id and copy.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * The built-in datatype<code>xsd:byte</code>.
 * 
 */
public class XSDByte extends XSDLong {
	
    /**
     * The class id for this class.
     */
	public final static int CLASS = 15;

	/**
	 * Constructor XSDByte
	 * @param schemaComponent
	 */
	public XSDByte(SchemaComponent schemaComponent) {
	    super(schemaComponent);		
	}

	protected XSDByte(SchemaComponent schemaComponent, XSDByte orig) {
		super(schemaComponent, orig);
	}
    
    public int getClassId() {
        return XSDByte.CLASS;
    }

    public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XSDByte(schemaComponent, this);
	}

    public int getDataType() {
        return 13;
    }
    
	/**
	 * All three facets are merged with isValidityFacet false, and the 13 passed to both bounds
	 * equals the value getDataType returns.
	 */
	protected void setLimits(ValidationContext context) throws ValidationException {
	    final SchemaComponent schemaComponent = getSchemaComponent();
	    merge(context, new FractionDigits(schemaComponent, 0), false);
	    merge(context, new MaxInclusive(context, schemaComponent, new CharString("127"), null, 13), false);
	    merge(context, new MinInclusive(context, schemaComponent, new CharString("-128"), null, 13), false);
	}
}
