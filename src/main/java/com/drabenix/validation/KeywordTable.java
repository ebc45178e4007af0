/*
 * Supplies fixed names for XML Schema processing: two namespace URI strings, the xs prefix, and
 * one QName for each basic and built-in type. Every QName pairs SCHEMA_URI with the type's local
 * name as written here. All fields are static final and created once during class initialization,
 * so callers share these instances. A single instance of the class is also kept in a protected
 * field.
 */
package com.drabenix.validation;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;

/**
 * Final and holding only static members, the class is used through its fields; its implicit
 * constructor is what the shared KEYWORDS instance is made with.
 */
public final class KeywordTable {
	
	// ----------------------------------------------------------------------
	// Namespace
	// ----------------------------------------------------------------------
	public static final CharString SCHEMA_URI = new CharString(
			"http://www.w3.org/2001/XMLSchema");
	/**
	 * Declared alongside SCHEMA_URI, but no QName in this class is built from it.
	 */
	public static final CharString XQUERY_URI = new CharString(
			"http://www.w3.org/2003/05/xpath-datatypes");
	
	// ----------------------------------------------------------------------
	// Prefix
	// ----------------------------------------------------------------------
	public static final CharString XS_PREFIX =
		new CharString("xs");
	
	// ----------------------------------------------------------------------
	// Basic Types
	// ----------------------------------------------------------------------
	public static final QName ANY_SIMPLE_TYPE = new QName(
			SCHEMA_URI, new CharString("anySimpleType"));
	/**
	 * SCHEMA_URI is declared above, so it is initialized before this and every later QName that
	 * uses it.
	 */
	public static final QName ANY_TYPE = new QName(
			SCHEMA_URI, new CharString("anyType"));
	/**
	 * untyped is placed in the same namespace as anyType, since it is built from SCHEMA_URI rather
	 * than XQUERY_URI.
	 */
	public static final QName UNTYPED = new QName(
            SCHEMA_URI, new CharString("untyped"));
	
	// ----------------------------------------------------------------------
	// Built-in Simple Types		
	// ----------------------------------------------------------------------
	public static final QName ANY_URI = new QName(
			SCHEMA_URI, new CharString("anyURI"));
	/**
	 * Local names are kept in their exact spelling and case, for example base64Binary with a
	 * lower-case b and an upper-case B.
	 */
	public static final QName BASE64_BINARY = new QName(
			SCHEMA_URI, new CharString("base64Binary"));
	public static final QName BOOLEAN = new QName(
			SCHEMA_URI, new CharString("boolean"));
	public static final QName BYTE = new QName(
			SCHEMA_URI, new CharString("byte"));
	public static final QName NORMALIZED_STRING = new QName(
			SCHEMA_URI, new CharString("normalizedString"));
	public static final QName DATE = new QName(
			SCHEMA_URI, new CharString("date"));
	public static final QName DATETIME = new QName(
			SCHEMA_URI, new CharString("dateTime"));
	public static final QName DECIMAL = new QName(
			SCHEMA_URI, new CharString("decimal"));
	public static final QName DOUBLE = new QName(
			SCHEMA_URI, new CharString("double"));
	public static final QName DURATION = new QName(
			SCHEMA_URI, new CharString("duration"));
	public static final QName DAY_TIME_DURATION = new QName(
            SCHEMA_URI, new CharString("dayTimeDuration"));
	public static final QName YEAR_MONTH_DURATION = new QName(
            SCHEMA_URI, new CharString("yearMonthDuration"));
	/**
	 * anyAtomicType and untypedAtomic, like the two duration names above, use SCHEMA_URI as their
	 * namespace.
	 */
	public static final QName ANY_ATOMIC_TYPE = new QName(
            SCHEMA_URI, new CharString("anyAtomicType"));
	public static final QName UNTYPED_ATOMIC = new QName(
            SCHEMA_URI, new CharString("untypedAtomic"));
	/**
	 * ENTITIES, ENTITY, ID, IDREF, IDREFS, NMTOKEN, NMTOKENS and NOTATION keep upper-case local
	 * names, while Name and NCName mix cases.
	 */
	public static final QName ENTITIES = new QName(
			SCHEMA_URI, new CharString("ENTITIES"));
	public static final QName ENTITY = new QName(
			SCHEMA_URI, new CharString("ENTITY"));
	public static final QName FLOAT = new QName(
			SCHEMA_URI, new CharString("float"));
	public static final QName GDAY = new QName(
			SCHEMA_URI, new CharString("gDay"));
	public static final QName GMONTH = new QName(
			SCHEMA_URI, new CharString("gMonth"));
	public static final QName GMONTHDAY = new QName(
			SCHEMA_URI, new CharString("gMonthDay"));
	public static final QName GYEARMONTH = new QName(
			SCHEMA_URI, new CharString("gYearMonth"));
	public static final QName GYEAR = new QName(
			SCHEMA_URI, new CharString("gYear"));
	public static final QName HEXBINARY = new QName(
			SCHEMA_URI, new CharString("hexBinary"));
	public static final QName ID = new QName(
			SCHEMA_URI, new CharString("ID"));
	public static final QName IDREF = new QName(
			SCHEMA_URI, new CharString("IDREF"));
	public static final QName IDREFS = new QName(
			SCHEMA_URI, new CharString("IDREFS"));
	/**
	 * INT is int and INTEGER is integer; the two are distinct local names.
	 */
	public static final QName INT = new QName(
			SCHEMA_URI, new CharString("int"));
	public static final QName INTEGER = new QName(
			SCHEMA_URI, new CharString("integer"));
	public static final QName LANGUAGE = new QName(
			SCHEMA_URI, new CharString("language"));
	public static final QName LONG = new QName(
			SCHEMA_URI, new CharString("long"));
	/**
	 * The local name is month, distinct from the gMonth used by GMONTH.
	 */
	public static final QName MONTH = new QName(
			SCHEMA_URI, new CharString("month"));
	public static final QName NAME = new QName(
			SCHEMA_URI, new CharString("Name"));
	public static final QName NCNAME = new QName(
			SCHEMA_URI, new CharString("NCName"));
	public static final QName NEGATIVE_INTEGER = new QName(
			SCHEMA_URI, new CharString("negativeInteger"));
	public static final QName NMTOKEN = new QName(
			SCHEMA_URI, new CharString("NMTOKEN"));
	public static final QName NMTOKENS = new QName(
			SCHEMA_URI, new CharString("NMTOKENS"));
	public static final QName NON_NEGATIVE_INTEGER = new QName(
			SCHEMA_URI, new CharString("nonNegativeInteger"));
	public static final QName NON_POSITIVE_INTEGER = new QName(
			SCHEMA_URI, new CharString("nonPositiveInteger"));
	public static final QName NOTATION = new QName(
			SCHEMA_URI, new CharString("NOTATION"));
	public static final QName POSITIVE_INTEGER = new QName(
			SCHEMA_URI, new CharString("positiveInteger"));
	public static final QName QNAME = new QName(
			SCHEMA_URI, new CharString("QName"));
	/**
	 * restrictedXPath and xpath (XPATH below) are two separate names in the same namespace.
	 */
	public static final QName RESTRICTED_XPATH = new QName(
			SCHEMA_URI, new CharString("restrictedXPath"));
	public static final QName SHORT = new QName(
			SCHEMA_URI, new CharString("short"));
	public static final QName STRING = new QName(
			SCHEMA_URI, new CharString("string"));
	public static final QName TIME = new QName(
			SCHEMA_URI, new CharString("time"));
	public static final QName TOKEN = new QName(
			SCHEMA_URI, new CharString("token"));
	public static final QName UNSIGNED_BYTE = new QName(
			SCHEMA_URI, new CharString("unsignedByte"));
	public static final QName UNSIGNED_INT = new QName(
			SCHEMA_URI, new CharString("unsignedInt"));
	public static final QName UNSIGNED_LONG = new QName(
			SCHEMA_URI, new CharString("unsignedLong"));
	public static final QName UNSIGNED_SHORT = new QName(
			SCHEMA_URI, new CharString("unsignedShort"));
	/**
	 * Last of the type names; KEYWORDS, declared after it, is created once all the QNames above
	 * are set.
	 */
	public static final QName XPATH = new QName(
			SCHEMA_URI, new CharString("xpath"));
	
	// ----------------------------------------------------------------------
	// Shared instance
	// ----------------------------------------------------------------------
	protected static final KeywordTable KEYWORDS = new KeywordTable();
}
