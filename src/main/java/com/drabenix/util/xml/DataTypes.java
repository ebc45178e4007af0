package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * The names of the built-in data types, indexed by type id. The ids are those of
 * TypedValue.getTypeId() and BasicTypes.getBasicType(int); unused ids hold null.
 */
public final class DataTypes {

	/**
	 * The type names by type id, 0 to 58.
	 */
	public static final CharArrayReference[] NAMES = names(
			null,
			"anyType",
			"anySimpleType",
			"anyAtomicType",
			"untypedAtomic",
			"untyped",
			null,
			null,
			null,
			null,
			"anyURI",				// 10
			"base64Binary",
			"boolean",
			"byte",
			"date",
			"dateTime",
			"dayTimeDuration",
			"decimal",
			"double",
			"duration",
			"ENTITIES",				// 20
			"ENTITY",
			"float",
			"gDay",
			"gMonth",
			"gMonthDay",
			"gYear",
			"gYearMonth",
			"hexBinary",
			"ID",
			"IDREF",				// 30
			"IDREFS",
			"int",
			"integer",
			"language",
			"long",
			"Name",
			"NCName",
			"negativeInteger",
			"NMTOKEN",
			"NMTOKENS",				// 40
			"nonNegativeInteger",
			"nonPositiveInteger",
			"normalizedString",
			"NOTATION",
			"positiveInteger",
			"QName",
			"short",
			"string",
			"time",
			"token",				// 50
			"unsignedByte",
			"unsignedInt",
			"unsignedLong",
			"unsignedShort",
			"yearMonthDuration",
			null,
			"restrictedXPath",
			"xpath");

	private DataTypes() {
	}

	private static CharArrayReference[] names(String... names) {
		CharArrayReference[] result = new CharArrayReference[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = (names[i] == null) ? null : new CharString(names[i]);
		}
		return result;
	}
}
