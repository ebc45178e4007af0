package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;

/**
 * Creates the typed value of a built-in type id.
 */
public final class TypedValueFactory {

	private TypedValueFactory() {
	}

	/**
	 * Returns a new, empty value for a type id.
	 *
	 * @param typeId	the type id, an index into DataTypes.NAMES
	 * @return			the value
	 * @throws IllegalArgumentException	for an id that names no type
	 */
	public static TypedValue typedValueFor(int typeId) {
		if (typeId < 0 || typeId >= DataTypes.NAMES.length || DataTypes.NAMES[typeId] == null) {
			throw new IllegalArgumentException("TypedValueFactory::typedValueFor(): no type has the id " + typeId + ".");
		}
		switch (typeId) {
		case 10:
			return new XSAnyURI();
		case 11:
			return new XSBase64Binary();
		case 12:
			return new XSBoolean();
		case 13: // byte
		case 17: // decimal
		case 32: // int
		case 33: // integer
		case 35: // long
		case 38: // negativeInteger
		case 41: // nonNegativeInteger
		case 42: // nonPositiveInteger
		case 45: // positiveInteger
		case 47: // short
		case 51: // unsignedByte
		case 52: // unsignedInt
		case 53: // unsignedLong
		case 54: // unsignedShort
			return new XSNumeric(typeId);
		case 14:
			return new XSDate();
		case 15:
			return new XSDateTime();
		case 16:
			return new XSDayTimeDuration();
		case 18:
			return new XSDouble();
		case 19: // duration
		case 55: // yearMonthDuration
			return new XSDuration(typeId);
		case 20: // ENTITIES
			return new XSListOfX(20, 21);
		case 22:
			return new XSFloat();
		case 23:
			return new XSGDay();
		case 24:
			return new XSGMonth();
		case 25:
			return new XSGMonthDay();
		case 26:
			return new XSGYear();
		case 27:
			return new XSGYearMonth();
		case 28:
			return new XSHexBinary();
		case 29:
			return new XSId();
		case 30:
			return new XSIdRef();
		case 31:
			return new XSIdRefs();
		case 40: // NMTOKENS
			return new XSListOfX(40, 39);
		case 44:
			return new XSNotation();
		case 46:
			return new XSQName();
		case 49:
			return new XSTime();
		default:
			return new XSString(typeId);
		}
	}

	/**
	 * Returns a new value for a type id with a copy of the lexical text attached.
	 *
	 * @param typeId	the type id
	 * @param lexical	the lexical form, or null for an empty value
	 * @return			the value
	 * @throws IllegalArgumentException	for an id that names no type
	 */
	public static TypedValue typedValueFor(int typeId, CharArrayReference lexical) {
		TypedValue value = typedValueFor(typeId);
		value.attach(lexical);
		return value;
	}
}
