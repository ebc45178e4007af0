package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.AbstractAtomicFacet;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * <h2>Purpose</h2>
 * The root of the built-in datatype hierarchy, <code>xsd:anyType</code>; it accepts any value.
 * 
 */
public class XSDAnyType extends AbstractAtomicFacet {
    
    /**
     * The class id for this class.
     */
    public static final int CLASS = 1;

    /**
     * Constructor for XSDAnyType.
     * 
     * @param component - parent schema component object
     */
    public XSDAnyType(SchemaComponent component) {
        super(component);
    }

    protected XSDAnyType(SchemaComponent schemaComponent, XSDAnyType orig) {
        super(schemaComponent, orig);
    }
        
	/**
	 * Method validateType override for <code>xsd:anySimpleType</code>, <code>xsd:anyType</code> and
	 * <code>xdt:untyped</code>.
	 */
     protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
 	    assert (value != null) : "XSDAnyType::validate(): value is null.";
 		return true;
 	}
     
     /**
      * Internal class identifier for the <code>xsd:anyType</code> class.
      */
     public int getClassId() {
         return XSDAnyType.CLASS;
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
         return new XSDAnyType(component, this);
     }

     /**
      * Returns this instance unchanged.
      * 
      * @return this class reference.
      */
     public ValidationFacet resolve(ValidationContext context, ValidationDocument document) throws ValidationException {
         return this;
     }
     
     /**
      * Return the name of the built-in that implement the abstract simple data type.
      * 
      * @return the built-in data type name.
      */
     public final CharArrayReference getName() {
         return DataTypes.NAMES[getDataType()];
     }
     
     /**
      * Return the datatype constant that identifies the <code>xsd:anyType</code>.
      * 
      * @return the data type identifier of this class.
      */
     public int getDataType() {
         return 1;
     }
     
     /**
      * Return the name of the built-ins that implement the abstract simple data type.
      * 
      * @return the built-in data type name's String object.
      */
     public final String getDataTypeName() {
         return DataTypes.NAMES[getDataType()].toString();
     }
}
