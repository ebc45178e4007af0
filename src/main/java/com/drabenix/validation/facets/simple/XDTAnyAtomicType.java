package com.drabenix.validation.facets.simple;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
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

    /**
     * Tells whether value holds a time zone offset "hh:mm" from index hours on, with digits in
     * place, minutes of at most 59 and the whole offset at most 14:00.
     */
    protected static boolean isTimeZoneOffset(CharArrayReference value, int hours) {
        if (value.charAt(hours + 2) != ':' ||
            !CharacterClasses.isDigit(value.charAt(hours)) ||
            !CharacterClasses.isDigit(value.charAt(hours + 1)) ||
            !CharacterClasses.isDigit(value.charAt(hours + 3)) ||
            !CharacterClasses.isDigit(value.charAt(hours + 4))) {
            return false;
        }
        int hour = (value.charAt(hours) - '0') * 10 + (value.charAt(hours + 1) - '0');
        int minute = (value.charAt(hours + 3) - '0') * 10 + (value.charAt(hours + 4) - '0');
        return hour < 14 ? minute <= 59 : hour == 14 && minute == 0;
    }
}
