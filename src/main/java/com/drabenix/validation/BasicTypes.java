/*
 * Creates the fixed set of built-in simple types once and serves them through one shared,
 * read-only Map from QName to SchemaComponent. The static initializer builds each type with a
 * numeric id and its base type, attaches a validation facet bound to that type, and flags two
 * types as reserved. The singleton's constructor then registers every component's name in a
 * QNameTable, plus a second name under KeywordTable.XQUERY_URI for the last five array slots, and
 * freezes the table. Name lookups index the component array by the found name's table id, while
 * numeric-id lookups switch to a keyword name first.
 */
package com.drabenix.validation;

import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.compiler.schema.SchemaContext;
import com.drabenix.validation.facets.simple.XDTAnyAtomicType;
import com.drabenix.validation.facets.simple.XDTDayTimeDuration;
import com.drabenix.validation.facets.simple.XDTUntypedAtomic;
import com.drabenix.validation.facets.simple.XDTYearMonthDuration;
import com.drabenix.validation.facets.simple.XSDAnySimpleType;
import com.drabenix.validation.facets.simple.XSDAnyType;
import com.drabenix.validation.facets.simple.XSDAnyURI;
import com.drabenix.validation.facets.simple.XSDBase64Binary;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDByte;
import com.drabenix.validation.facets.simple.XSDDate;
import com.drabenix.validation.facets.simple.XSDDateTime;
import com.drabenix.validation.facets.simple.XSDDecimal;
import com.drabenix.validation.facets.simple.XSDDouble;
import com.drabenix.validation.facets.simple.XSDDuration;
import com.drabenix.validation.facets.simple.XSDEntities;
import com.drabenix.validation.facets.simple.XSDEntity;
import com.drabenix.validation.facets.simple.XSDFloat;
import com.drabenix.validation.facets.simple.XSDGDay;
import com.drabenix.validation.facets.simple.XSDGMonth;
import com.drabenix.validation.facets.simple.XSDGMonthDay;
import com.drabenix.validation.facets.simple.XSDGYear;
import com.drabenix.validation.facets.simple.XSDGYearMonth;
import com.drabenix.validation.facets.simple.XSDHexBinary;
import com.drabenix.validation.facets.simple.XSDId;
import com.drabenix.validation.facets.simple.XSDIdRef;
import com.drabenix.validation.facets.simple.XSDIdRefs;
import com.drabenix.validation.facets.simple.XSDInt;
import com.drabenix.validation.facets.simple.XSDInteger;
import com.drabenix.validation.facets.simple.XSDLanguage;
import com.drabenix.validation.facets.simple.XSDLong;
import com.drabenix.validation.facets.simple.XSDNCName;
import com.drabenix.validation.facets.simple.XSDName;
import com.drabenix.validation.facets.simple.XSDNegativeInteger;
import com.drabenix.validation.facets.simple.XSDNmToken;
import com.drabenix.validation.facets.simple.XSDNmTokens;
import com.drabenix.validation.facets.simple.XSDNonNegativeInteger;
import com.drabenix.validation.facets.simple.XSDNonPositiveInteger;
import com.drabenix.validation.facets.simple.XSDNormalizedString;
import com.drabenix.validation.facets.simple.XSDNotation;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.validation.facets.simple.XSDQName;
import com.drabenix.validation.facets.simple.XSDRestrictedXPath;
import com.drabenix.validation.facets.simple.XSDShort;
import com.drabenix.validation.facets.simple.XSDString;
import com.drabenix.validation.facets.simple.XSDTime;
import com.drabenix.validation.facets.simple.XSDToken;
import com.drabenix.validation.facets.simple.XSDUnsignedByte;
import com.drabenix.validation.facets.simple.XSDUnsignedInt;
import com.drabenix.validation.facets.simple.XSDUnsignedLong;
import com.drabenix.validation.facets.simple.XSDUnsignedShort;
import com.drabenix.validation.facets.simple.XSDXPath;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class BasicTypes
        extends AbstractValidationDocument
        implements Map<QName, SchemaComponent>
{

    /**
     * Holds every name this map answers to, in the order the constructor adds them. getType turns
     * a found name's unique id into an index into m_basicTypes, and keySet and getQNameTable hand
     * out this same table object.
     */
    private QNameTable m_qNameTable;

    /**
     * Slot order must match the order the constructor adds names, because getType reads slot id -
     * 1 for a name whose table id is id. The trailing numbers are the ids passed to each
     * BasicSimpleType, not table ids. The last five slots repeat components already listed, so
     * that their alias names, added last, index back to the same objects; the constructor assumes
     * exactly five. The static fields are read when the singleton is built. That works because
     * INSTANCE is declared after the static block; if INSTANCE were declared earlier, these slots
     * would hold null.
     */
    private SchemaComponent[] m_basicTypes =
            {
            XS_ANY_TYPE                   //1
            ,XDT_UNTYPED                  //5
            ,XS_ANY_SIMPLE_TYPE           //2
            ,XS_ANY_URI                   //10
            ,XS_BASE64_BINARY             //11
            ,XS_BOOLEAN                   //12
            ,XS_BYTE                      //13
            ,XS_DATE                      //14
            ,XS_DATE_TIME                 //15
            ,XS_DECIMAL                   //17
            ,XS_DOUBLE                    //18
            ,XS_DURATION                  //19
            ,XS_ENTITIES                  //20
            ,XS_ENTITY                    //21
            ,XS_FLOAT                     //22
            ,XS_GDAY                      //23
            ,XS_GMONTH                    //24
            ,XS_GMONTHDAY                 //25
            ,XS_GYEAR                     //26
            ,XS_GYEARMONTH                //27
            ,XS_HEX_BINARY                //28
            ,XS_ID                        //29
            ,XS_IDREF                     //30
            ,XS_IDREFS                    //31
            ,XS_INT                       //32
            ,XS_INTEGER                   //33
            ,XS_LANGUAGE                  //34
            ,XS_LONG                      //35
            ,XS_NAME                      //36
            ,XS_NCNAME                    //37
            ,XS_NEGATIVE_INTEGER          //38
            ,XS_NMTOKEN                   //39
            ,XS_NMTOKENS                  //40
            ,XS_NON_NEGATIVE_INTEGER      //41
            ,XS_NON_POSITIVE_INTEGER      //42
            ,XS_NORMALIZED_STRING         //43
            ,XS_NOTATION                  //44
            ,XS_POSITIVE_INTEGER          //45
            ,XS_QNAME                     //46
            ,XS_RESTRICTED_XPATH          //57
            ,XS_SHORT                     //47
            ,XS_STRING                    //48
            ,XS_TIME                      //49
            ,XS_TOKEN                     //50
            ,XS_UNSIGNED_BYTE             //51
            ,XS_UNSIGNED_INT              //52
            ,XS_UNSIGNED_LONG             //53
            ,XS_UNSIGNED_SHORT            //54
            ,XS_XPATH                     //58
            ,XDT_ANY_ATOMIC_TYPE          //3
            ,XDT_DAY_TIME_DURATION        //16
            ,XDT_YEAR_MONTH_DURATION      //55
            ,XDT_UNTYPED_ATOMIC           //4
            ,XDT_UNTYPED                  //5       duplicated
            ,XDT_ANY_ATOMIC_TYPE          //3       duplicated
            ,XDT_DAY_TIME_DURATION        //16      duplicated
            ,XDT_YEAR_MONTH_DURATION      //55      duplicated
            ,XDT_UNTYPED_ATOMIC           //4       duplicated
            };

    /**
     * Shared schema context for the built-in types. It is initialized before the static block
     * runs, and the block's first step sets its target namespace.
     */
    public static final SchemaContext CONTEXT
            = new SchemaContext();

    /**
     * Each of these blank finals is assigned exactly once in the static block and appears exactly
     * once among the first 53 slots of m_basicTypes.
     */
    public static final SchemaComponent XS_ANY_TYPE;
    public static final SchemaComponent XDT_UNTYPED;
    public static final SchemaComponent XS_ANY_SIMPLE_TYPE;
    public static final SchemaComponent XS_ANY_URI;
    public static final SchemaComponent XS_BASE64_BINARY;
    public static final SchemaComponent XS_BOOLEAN;
    public static final SchemaComponent XS_BYTE;
    public static final SchemaComponent XS_DATE;
    public static final SchemaComponent XS_DATE_TIME;
    public static final SchemaComponent XS_DECIMAL;
    public static final SchemaComponent XS_DOUBLE;
    public static final SchemaComponent XS_DURATION;
    public static final SchemaComponent XS_ENTITIES;
    public static final SchemaComponent XS_ENTITY;
    public static final SchemaComponent XS_FLOAT;
    public static final SchemaComponent XS_GDAY;
    public static final SchemaComponent XS_GMONTH;
    public static final SchemaComponent XS_GMONTHDAY;
    public static final SchemaComponent XS_GYEAR;
    public static final SchemaComponent XS_GYEARMONTH;
    public static final SchemaComponent XS_HEX_BINARY;
    public static final SchemaComponent XS_ID;
    public static final SchemaComponent XS_IDREF;
    public static final SchemaComponent XS_IDREFS;
    public static final SchemaComponent XS_INT;
    public static final SchemaComponent XS_INTEGER;
    public static final SchemaComponent XS_LANGUAGE;
    public static final SchemaComponent XS_LONG;
    public static final SchemaComponent XS_NAME;
    public static final SchemaComponent XS_NCNAME;
    public static final SchemaComponent XS_NEGATIVE_INTEGER;
    public static final SchemaComponent XS_NMTOKEN;
    public static final SchemaComponent XS_NMTOKENS;
    public static final SchemaComponent XS_NON_NEGATIVE_INTEGER;
    public static final SchemaComponent XS_NON_POSITIVE_INTEGER;
    public static final SchemaComponent XS_NORMALIZED_STRING;
    public static final SchemaComponent XS_NOTATION;
    public static final SchemaComponent XS_POSITIVE_INTEGER;
    public static final SchemaComponent XS_QNAME;
    public static final SchemaComponent XS_RESTRICTED_XPATH;
    public static final SchemaComponent XS_SHORT;
    public static final SchemaComponent XS_STRING;
    public static final SchemaComponent XS_TIME;
    public static final SchemaComponent XS_TOKEN;
    public static final SchemaComponent XS_UNSIGNED_BYTE;
    public static final SchemaComponent XS_UNSIGNED_INT;
    public static final SchemaComponent XS_UNSIGNED_SHORT;
    public static final SchemaComponent XS_UNSIGNED_LONG;
    public static final SchemaComponent XS_XPATH;
    public static final SchemaComponent XDT_DAY_TIME_DURATION;
    public static final SchemaComponent XDT_YEAR_MONTH_DURATION;
    public static final SchemaComponent XDT_ANY_ATOMIC_TYPE;
    public static final SchemaComponent XDT_UNTYPED_ATOMIC;


    /**
     * Creates each type with its keyword name, numeric id and base type, then attaches its facet.
     * A base must be assigned before it is passed as an argument, since Java rejects reading a
     * blank final by simple name before its assignment. A new derived type therefore has to go
     * below its base. Each facet is built with the component it belongs to, so the component must
     * exist first; that is why construction and setValidationFacet are two separate steps.
     */
    static
    {

        CONTEXT.setTargetNamespace(ValidationDocument.XS_URI);

        // The root has id 1 and a null base. Every base chain below ends here, except the chains
        // that start at XS_ENTITIES, XS_IDREFS or XS_NMTOKENS, which are also given a null base.
        XS_ANY_TYPE = new BasicSimpleType
                (KeywordTable.ANY_TYPE,
                        1,
                        null);
        XS_ANY_TYPE.setValidationFacet(new XSDAnyType(XS_ANY_TYPE));

        // Derives directly from the root rather than from XS_ANY_SIMPLE_TYPE, and gets the same
        // facet class as the root, XSDAnyType, bound to this component instead.
        XDT_UNTYPED = new BasicSimpleType
                (KeywordTable.UNTYPED,
                        5,
                        XS_ANY_TYPE);
        XDT_UNTYPED.setValidationFacet(new XSDAnyType(XDT_UNTYPED));

        XS_ANY_SIMPLE_TYPE = new BasicSimpleType
                (KeywordTable.ANY_SIMPLE_TYPE,
                        2,
                        XS_ANY_TYPE);
        XS_ANY_SIMPLE_TYPE.setValidationFacet
                (new XSDAnySimpleType(XS_ANY_SIMPLE_TYPE));

        // Twenty types below take this as their direct base, so it has to be built right after
        // XS_ANY_SIMPLE_TYPE. It is also one of the two types flagged reserved at the end of the
        // block.
        XDT_ANY_ATOMIC_TYPE = new BasicSimpleType
                (KeywordTable.ANY_ATOMIC_TYPE,
                        3,
                        XS_ANY_SIMPLE_TYPE);
        XDT_ANY_ATOMIC_TYPE.setValidationFacet
                (new XDTAnyAtomicType(XDT_ANY_ATOMIC_TYPE));

        XS_ANY_URI = new BasicSimpleType
                (KeywordTable.ANY_URI,
                        10,
                        XDT_ANY_ATOMIC_TYPE);
        XS_ANY_URI.setValidationFacet
                (new XSDAnyURI(XS_ANY_URI));

        XS_BASE64_BINARY = new BasicSimpleType
                (KeywordTable.BASE64_BINARY,
                        11,
                        XDT_ANY_ATOMIC_TYPE);
        XS_BASE64_BINARY.setValidationFacet
                (new XSDBase64Binary(XS_BASE64_BINARY));

        XS_BOOLEAN = new BasicSimpleType
                (KeywordTable.BOOLEAN,
                        12,
                        XDT_ANY_ATOMIC_TYPE);
        XS_BOOLEAN.setValidationFacet
                (new XSDBoolean(XS_BOOLEAN));

        // Starts the numeric chain decimal, integer, long, int, short, byte, each built from the
        // one before. The signed and unsigned integer branches further down also hang off
        // XS_INTEGER.
        XS_DECIMAL = new BasicSimpleType
                (KeywordTable.DECIMAL,
                        17,
                        XDT_ANY_ATOMIC_TYPE);
        XS_DECIMAL.setValidationFacet
                (new XSDDecimal(XS_DECIMAL));

        XS_INTEGER = new BasicSimpleType
                (KeywordTable.INTEGER,
                        33,
                        XS_DECIMAL);
        XS_INTEGER.setValidationFacet
                (new XSDInteger(XS_INTEGER));

        XS_LONG = new BasicSimpleType
                (KeywordTable.LONG,
                        35,
                        XS_INTEGER);
        XS_LONG.setValidationFacet
                (new XSDLong(XS_LONG));

        XS_INT = new BasicSimpleType
                (KeywordTable.INT,
                        32,
                        XS_LONG);
        XS_INT.setValidationFacet
                (new XSDInt(XS_INT));

        XS_SHORT = new BasicSimpleType
                (KeywordTable.SHORT,
                        47,
                        XS_INT);
        XS_SHORT.setValidationFacet
                (new XSDShort(XS_SHORT));

        XS_BYTE = new BasicSimpleType
                (KeywordTable.BYTE,
                        13,
                        XS_SHORT);
        XS_BYTE.setValidationFacet
                (new XSDByte(XS_BYTE));

        XS_DATE = new BasicSimpleType
                (KeywordTable.DATE,
                        14,
                        XDT_ANY_ATOMIC_TYPE);
        XS_DATE.setValidationFacet
                (new XSDDate(XS_DATE));

        XS_DATE_TIME = new BasicSimpleType
                (KeywordTable.DATETIME,
                        15,
                        XDT_ANY_ATOMIC_TYPE);
        XS_DATE_TIME.setValidationFacet
                (new XSDDateTime(XS_DATE_TIME));

        XS_DOUBLE = new BasicSimpleType
                (KeywordTable.DOUBLE,
                        18,
                        XDT_ANY_ATOMIC_TYPE);
        XS_DOUBLE.setValidationFacet
                (new XSDDouble(XS_DOUBLE));

        XS_DURATION = new BasicSimpleType
                (KeywordTable.DURATION,
                        19,
                        XDT_ANY_ATOMIC_TYPE);
        XS_DURATION.setValidationFacet
                (new XSDDuration(XS_DURATION));

        // Built with a null base like the root, so it is not attached to any chain. XS_IDREFS and
        // XS_NMTOKENS are built the same way, and walking bases from any of the three stops at
        // once.
        XS_ENTITIES = new BasicSimpleType
                (KeywordTable.ENTITIES,
                        20,
                        null);
        XS_ENTITIES.setValidationFacet
                (new XSDEntities(XS_ENTITIES));

        // Head of the string chain: normalizedString, token, Name, NCName, then ENTITY, ID and
        // IDREF under NCName. Language and NMTOKEN branch from token, and the two XPath types
        // branch from string.
        XS_STRING = new BasicSimpleType
                (KeywordTable.STRING,
                        48,
                        XDT_ANY_ATOMIC_TYPE);
        XS_STRING.setValidationFacet
                (new XSDString(XS_STRING));

        XS_NORMALIZED_STRING = new BasicSimpleType
                (KeywordTable.NORMALIZED_STRING,
                        43,
                        XS_STRING);
        XS_NORMALIZED_STRING.setValidationFacet
                (new XSDNormalizedString(XS_NORMALIZED_STRING));

        XS_TOKEN = new BasicSimpleType
                (KeywordTable.TOKEN,
                        50,
                        XS_NORMALIZED_STRING);
        XS_TOKEN.setValidationFacet
                (new XSDToken(XS_TOKEN));

        XS_NAME = new BasicSimpleType
                (KeywordTable.NAME,
                        36,
                        XS_TOKEN);
        XS_NAME.setValidationFacet
                (new XSDName(XS_NAME));

        XS_NCNAME = new BasicSimpleType
                (KeywordTable.NCNAME,
                        37,
                        XS_NAME);
        XS_NCNAME.setValidationFacet
                (new XSDNCName(XS_NCNAME));

        XS_ENTITY = new BasicSimpleType
                (KeywordTable.ENTITY,
                        21,
                        XS_NCNAME);
        XS_ENTITY.setValidationFacet
                (new XSDEntity(XS_ENTITY));

        // XS_RESTRICTED_XPATH takes this as its base, so this assignment has to stay above it.
        XS_XPATH = new BasicSimpleType
                (KeywordTable.XPATH,
                        58,
                        XS_STRING);
        XS_XPATH.setValidationFacet
                (new XSDXPath(XS_XPATH));

        XS_RESTRICTED_XPATH = new BasicSimpleType
                (KeywordTable.RESTRICTED_XPATH,
                        57,
                        XS_XPATH);
        XS_RESTRICTED_XPATH.setValidationFacet
                (new XSDRestrictedXPath(XS_RESTRICTED_XPATH));

        XS_FLOAT = new BasicSimpleType
                (KeywordTable.FLOAT,
                        22,
                        XDT_ANY_ATOMIC_TYPE);
        XS_FLOAT.setValidationFacet
                (new XSDFloat(XS_FLOAT));

        XS_GDAY = new BasicSimpleType
                (KeywordTable.GDAY,
                        23,
                        XDT_ANY_ATOMIC_TYPE);
        XS_GDAY.setValidationFacet
                (new XSDGDay(XS_GDAY));

        XS_GMONTH = new BasicSimpleType
                (KeywordTable.GMONTH,
                        24,
                        XDT_ANY_ATOMIC_TYPE);
        XS_GMONTH.setValidationFacet
                (new XSDGMonth(XS_GMONTH));

        XS_GMONTHDAY = new BasicSimpleType
                (KeywordTable.GMONTHDAY,
                        25,
                        XDT_ANY_ATOMIC_TYPE);
        XS_GMONTHDAY.setValidationFacet
                (new XSDGMonthDay(XS_GMONTHDAY));

        XS_GYEARMONTH = new BasicSimpleType
                (KeywordTable.GYEARMONTH,
                        27,
                        XDT_ANY_ATOMIC_TYPE);
        XS_GYEARMONTH.setValidationFacet
                (new XSDGYearMonth(XS_GYEARMONTH));

        XS_GYEAR = new BasicSimpleType
                (KeywordTable.GYEAR,
                        26,
                        XDT_ANY_ATOMIC_TYPE);
        XS_GYEAR.setValidationFacet
                (new XSDGYear(XS_GYEAR));

        XS_HEX_BINARY = new BasicSimpleType
                (KeywordTable.HEXBINARY,
                        28,
                        XDT_ANY_ATOMIC_TYPE);
        XS_HEX_BINARY.setValidationFacet
                (new XSDHexBinary(XS_HEX_BINARY));

        XS_ID = new BasicSimpleType
                (KeywordTable.ID,
                        29,
                        XS_NCNAME);
        XS_ID.setValidationFacet
                (new XSDId(XS_ID));

        XS_IDREF = new BasicSimpleType
                (KeywordTable.IDREF,
                        30,
                        XS_NCNAME);
        XS_IDREF.setValidationFacet
                (new XSDIdRef(XS_IDREF));

        XS_IDREFS = new BasicSimpleType
                (KeywordTable.IDREFS,
                        31,
                        null);
        XS_IDREFS.setValidationFacet
                (new XSDIdRefs(XS_IDREFS));

        XS_LANGUAGE = new BasicSimpleType
                (KeywordTable.LANGUAGE,
                        34,
                        XS_TOKEN);
        XS_LANGUAGE.setValidationFacet
                (new XSDLanguage(XS_LANGUAGE));

        // The sign-restricted integers form two branches under XS_INTEGER. One runs
        // nonPositiveInteger then negativeInteger; the other runs nonNegativeInteger, then
        // positiveInteger and the unsigned chain.
        XS_NON_POSITIVE_INTEGER = new BasicSimpleType
                (KeywordTable.NON_POSITIVE_INTEGER,
                        42,
                        XS_INTEGER);
        XS_NON_POSITIVE_INTEGER.setValidationFacet
                (new XSDNonPositiveInteger(XS_NON_POSITIVE_INTEGER));

        XS_NEGATIVE_INTEGER = new BasicSimpleType
                (KeywordTable.NEGATIVE_INTEGER,
                        38,
                        XS_NON_POSITIVE_INTEGER);
        XS_NEGATIVE_INTEGER.setValidationFacet
                (new XSDNegativeInteger(XS_NEGATIVE_INTEGER));

        XS_NMTOKEN = new BasicSimpleType
                (KeywordTable.NMTOKEN,
                        39,
                        XS_TOKEN);
        XS_NMTOKEN.setValidationFacet
                (new XSDNmToken(XS_NMTOKEN));

        XS_NMTOKENS = new BasicSimpleType
                (KeywordTable.NMTOKENS,
                        40,
                        null);
        XS_NMTOKENS.setValidationFacet
                (new XSDNmTokens(XS_NMTOKENS));

        XS_NON_NEGATIVE_INTEGER = new BasicSimpleType
                (KeywordTable.NON_NEGATIVE_INTEGER,
                        41,
                        XS_INTEGER);
        XS_NON_NEGATIVE_INTEGER.setValidationFacet
                (new XSDNonNegativeInteger(XS_NON_NEGATIVE_INTEGER));

        XS_NOTATION = new BasicSimpleType
                (KeywordTable.NOTATION,
                        44,
                        XDT_ANY_ATOMIC_TYPE);
        XS_NOTATION.setValidationFacet
                (new XSDNotation(XS_NOTATION));

        XS_POSITIVE_INTEGER = new BasicSimpleType
                (KeywordTable.POSITIVE_INTEGER,
                        45,
                        XS_NON_NEGATIVE_INTEGER);
        XS_POSITIVE_INTEGER.setValidationFacet
                (new XSDPositiveInteger(XS_POSITIVE_INTEGER));

        XS_QNAME = new BasicSimpleType
                (KeywordTable.QNAME,
                        46,
                        XDT_ANY_ATOMIC_TYPE);
        XS_QNAME.setValidationFacet
                (new XSDQName(XS_QNAME));

        XS_TIME = new BasicSimpleType
                (KeywordTable.TIME,
                        49,
                        XDT_ANY_ATOMIC_TYPE);
        XS_TIME.setValidationFacet
                (new XSDTime(XS_TIME));

        // The unsigned chain runs unsignedLong, unsignedInt, unsignedShort, unsignedByte, each
        // based on the one before. The whole chain rests on XS_NON_NEGATIVE_INTEGER, which is
        // assigned above.
        XS_UNSIGNED_LONG = new BasicSimpleType
                (KeywordTable.UNSIGNED_LONG,
                        53,
                        XS_NON_NEGATIVE_INTEGER);
        XS_UNSIGNED_LONG.setValidationFacet
                (new XSDUnsignedLong(XS_UNSIGNED_LONG));

        XS_UNSIGNED_INT = new BasicSimpleType
                (KeywordTable.UNSIGNED_INT,
                        52,
                        XS_UNSIGNED_LONG);
        XS_UNSIGNED_INT.setValidationFacet
                (new XSDUnsignedInt(XS_UNSIGNED_INT));

        XS_UNSIGNED_SHORT = new BasicSimpleType
                (KeywordTable.UNSIGNED_SHORT,
                        54,
                        XS_UNSIGNED_INT);
        XS_UNSIGNED_SHORT.setValidationFacet
                (new XSDUnsignedShort(XS_UNSIGNED_SHORT));

        XS_UNSIGNED_BYTE = new BasicSimpleType
                (KeywordTable.UNSIGNED_BYTE,
                        51,
                        XS_UNSIGNED_SHORT);
        XS_UNSIGNED_BYTE.setValidationFacet
                (new XSDUnsignedByte(XS_UNSIGNED_BYTE));

        // Both duration subtypes take XS_DURATION as base, so they must sit after it in the block
        // even though their ids are 16 and 55.
        XDT_DAY_TIME_DURATION = new BasicSimpleType
                (KeywordTable.DAY_TIME_DURATION,
                        16,
                        XS_DURATION);
        XDT_DAY_TIME_DURATION.setValidationFacet
                (new XDTDayTimeDuration(XDT_DAY_TIME_DURATION));

        XDT_YEAR_MONTH_DURATION = new BasicSimpleType
                (KeywordTable.YEAR_MONTH_DURATION,
                        55,
                        XS_DURATION);
        XDT_YEAR_MONTH_DURATION.setValidationFacet
                (new XDTYearMonthDuration(XDT_YEAR_MONTH_DURATION));

        // Id 4, based on XDT_ANY_ATOMIC_TYPE. It fills the final array slot, so it is reachable
        // both by its own name and by the alias name the constructor adds last.
        XDT_UNTYPED_ATOMIC = new BasicSimpleType
                (KeywordTable.UNTYPED_ATOMIC,
                        4,
                        XDT_ANY_ATOMIC_TYPE);
        XDT_UNTYPED_ATOMIC.setValidationFacet
                (new XDTUntypedAtomic(XDT_UNTYPED_ATOMIC));

        // Only these two components are flagged reserved. The flags are set after every type has
        // been constructed.
        XDT_ANY_ATOMIC_TYPE.setIsReserved(true);
        XDT_UNTYPED_ATOMIC.setIsReserved(true);

    }

    // Instance Creation

    private static final BasicTypes INSTANCE = new BasicTypes();

    /**
     * Returns the single instance built during class initialization, so every caller shares one
     * map and one frozen name table.
     */
    public static BasicTypes getInstance()
    {
        return INSTANCE;
    }

    private BasicTypes()
    {
        // the last five entries are the XQuery aliases
        int schemaTypeCount = m_basicTypes.length - 5;

        // Table ids drive getType's indexing. Names must therefore go into this new table in
        // exactly the array's slot order, with nothing added before them.
        m_qNameTable = new QNameTable();

        // Registers the first 53 components under their own names. The loop that follows adds one
        // new name for each of the last five slots, made of KeywordTable.XQUERY_URI and that
        // component's local name. For example, XDT_UNTYPED_ATOMIC becomes reachable by its own
        // name and by the alias added last.
        for (int i = 0; i < schemaTypeCount; i++)
            m_qNameTable.add(m_basicTypes[i].getName());

        //handle XQUERY types
        for (int i = schemaTypeCount; i < m_basicTypes.length; i++)
            m_qNameTable.add
                    (new QName
                            (KeywordTable.XQUERY_URI,
                                    m_basicTypes[i].getName().getLocalName()));

        // Frozen only after all names, aliases included, have been added. From here on the table
        // is shared through keySet and getQNameTable.
        m_qNameTable.markImmutable();
    }

    // ValidationDocument Implementation ----------------

    @Override
    public final Map<QName, SchemaComponent>
    getAllComponents(final int componentType)
    {
        // Only component type 4 is held here, and it is answered with this map itself. Any other
        // type yields null rather than an empty map, so callers must check for null.
        return (componentType == 4) ? this : null;
    }

    /**
     * Resolves a QName to a built-in component, or returns null when the table has no such name.
     * Every lookup in this class, by name or by numeric id, goes through this method.
     */
    public final SchemaComponent getType(final QName name)
    {
        // With assertions disabled, a null name gets past this check and then fails with
        // NullPointerException on the getNamespaceURI call.
        assert name != null : "BasicTypes::getType(): name is null.";

        final CharArrayReference namespaceURI = name.getNamespaceURI();
        final CharArrayReference localName = name.getLocalName();

        SchemaComponent component = null;

        QName foundName = null;

        // A name with no namespace is looked up as if it had been given KeywordTable.SCHEMA_URI,
        // so callers may pass bare local names for the schema-namespace types.
        if (namespaceURI == null)
            foundName = m_qNameTable.find(KeywordTable.SCHEMA_URI, localName);
        else
            foundName = m_qNameTable.find(namespaceURI, localName);

        // An unknown name leaves component null, so containsKey and get report absence as null
        // rather than as an exception.
        if (foundName != null)
        {
            // This assumes the table numbers names from 1 in add order, hence the minus one.
            // Example: the name of XS_INTEGER is the 26th added, so its id is 26 and slot 25 holds
            // XS_INTEGER; its own numeric id, 33, plays no part. The alias of untypedAtomic is the
            // 58th name added, so the lookup reads slot 57, which repeats XDT_UNTYPED_ATOMIC.
            component = m_basicTypes[foundName.getUniqueId() - 1];
        }

        return component;
    }

    public final QNameTable getQNameTable()
    {
        // Returns the live, frozen table, the same object that keySet returns.
        return m_qNameTable;
    }

    @Override
    public final Iterator<SchemaComponent>
    getComponents(final int componentType, final boolean sorted)
    {
        // The iterator walks all 58 slots in array order, so the five repeated components appear
        // twice. The sorted flag is not consulted. Any other component type gets the iterator from
        // NullIterator.getInstance().
        return (componentType == 4)
                ? new ArrayIterator(m_basicTypes)
                : NullIterator.getInstance();
    }

    public final SchemaComponent get(final int unprefixedNameId)
    {
        // The argument is one of the numeric ids given to BasicSimpleType in the static block,
        // such as 33 for integer, not a QName table id. It is resolved through the switch in
        // getBasicType.
        return getBasicType(unprefixedNameId);
    }

    public final int getComponentCount()
    {
        return size();
    }
    // ---------------- ValidationDocument Implementation

    public final int size()
    {
        // Counts names in the table, alias names included. The result can therefore exceed the
        // number of distinct components, and getComponentCount reports the same figure.
        return m_qNameTable.getSize();
    }

    public final boolean isEmpty()
    {
        // Always false, because the table is filled in the constructor before anyone can see the
        // instance, and the Map mutators here all throw.
        return false;
    }

    public final boolean containsKey(final Object key)
    {
        // A non-QName key fails this assert when assertions are on, or fails the cast below with
        // ClassCastException when they are off. A null key passes the cast with assertions off and
        // then fails inside getType.
        assert key instanceof QName : "BasicTypes::containsKey(): key is not a QName.";

        final QName name = (QName) key;
        return (getType(name) != null);
    }

    public boolean containsValue(final Object value)
    {
        assert value instanceof SchemaComponent : "BasicTypes::containsValue(): value is not a SchemaComponent.";

        final SchemaComponent component = (SchemaComponent) value;
        // True only for the exact instance stored under the value's own name, compared by
        // identity. An equal but distinct component gives false.
        return (getType(component.getName()) == component);
    }

    public final SchemaComponent get(final Object key)
    {
        // Unlike containsKey, there is no assert here. A non-QName key throws ClassCastException
        // at once, and an unknown QName returns null.
        return getType((QName) key);
    }

    public final SchemaComponent put(final QName key, final SchemaComponent value)
    {
        // Every mutating Map method throws UnsupportedOperationException, so the built-in set
        // cannot be changed through this map.
        throw new UnsupportedOperationException
                ("BasicTypes cannot be modified.");
    }

    public final SchemaComponent remove(final Object key)
    {
        throw new UnsupportedOperationException
                ("BasicTypes cannot be modified.");
    }

    public final void putAll(final Map<? extends QName, ? extends SchemaComponent> m)
    {
        throw new UnsupportedOperationException
                ("BasicTypes cannot be modified.");
    }

    public final void clear()
    {
        throw new UnsupportedOperationException
                ("BasicTypes cannot be modified.");
    }

    public final Set<QName> keySet()
    {
        // Returns the name table itself rather than a copy. It includes the alias names, and its
        // iteration order is whatever QNameTable provides.
        return m_qNameTable;
    }

    public final Collection<SchemaComponent> values()
    {
        // Throws for every caller. Generic code that walks values() has to use entrySet instead,
        // or getComponents with type 4, which yields the repeated components twice.
        throw new UnsupportedOperationException("values()");
    }

    public final Set<Map.Entry<QName, SchemaComponent>> entrySet()
    {
        // One entry per name in the table, aliases included, each mapped to its component.
        final Set<Map.Entry<QName, SchemaComponent>> entries =
                new LinkedHashSet<Map.Entry<QName, SchemaComponent>>();
        // Rebuilt on every call with one getType lookup per name. The LinkedHashSet keeps keySet's
        // order, and neither the returned view nor its SimpleImmutableEntry entries can be
        // modified.
        for (final QName name : keySet())
            entries.add(new AbstractMap.SimpleImmutableEntry<QName, SchemaComponent>
                    (name, getType(name)));
        return Collections.unmodifiableSet(entries);
    }

    public final SchemaComponent getBasicType(final QName name)
    {
        // Same lookup as getType, including the default namespace applied when a name has none.
        return getType(name);
    }

    public final SchemaComponent getBasicType(final int id)
    {
        // Each case maps a numeric id from the static block to its keyword name and resolves that
        // name through getType, so the answer always follows the name table. Ids 6 to 9 and 56
        // have no case, and neither does any id outside 1 to 58.
        switch (id)
        {
            case 1:
                return getType(KeywordTable.ANY_TYPE);
            case 2:
                return getType(KeywordTable.ANY_SIMPLE_TYPE);
            case 3:
                return getType(KeywordTable.ANY_ATOMIC_TYPE);
            case 4:
                return getType(KeywordTable.UNTYPED_ATOMIC);
            case 5:
                return getType(KeywordTable.UNTYPED);
            case 10:
                return getType(KeywordTable.ANY_URI);
            case 11:
                return getType(KeywordTable.BASE64_BINARY);
            case 12:
                return getType(KeywordTable.BOOLEAN);
            case 13:
                return getType(KeywordTable.BYTE);
            case 14:
                return getType(KeywordTable.DATE);
            case 15:
                return getType(KeywordTable.DATETIME);
            case 17:
                return getType(KeywordTable.DECIMAL);
            case 18:
                return getType(KeywordTable.DOUBLE);
            case 19:
                return getType(KeywordTable.DURATION);
            case 16:
                return getType(KeywordTable.DAY_TIME_DURATION);
            case 20:
                return getType(KeywordTable.ENTITIES);
            case 21:
                return getType(KeywordTable.ENTITY);
            case 22:
                return getType(KeywordTable.FLOAT);
            case 23:
                return getType(KeywordTable.GDAY);
            case 24:
                return getType(KeywordTable.GMONTH);
            case 25:
                return getType(KeywordTable.GMONTHDAY);
            case 26:
                return getType(KeywordTable.GYEAR);
            case 27:
                return getType(KeywordTable.GYEARMONTH);
            case 28:
                return getType(KeywordTable.HEXBINARY);
            case 29:
                return getType(KeywordTable.ID);
            case 30:
                return getType(KeywordTable.IDREF);
            case 31:
                return getType(KeywordTable.IDREFS);
            case 32:
                return getType(KeywordTable.INT);
            case 33:
                return getType(KeywordTable.INTEGER);
            case 34:
                return getType(KeywordTable.LANGUAGE);
            case 35:
                return getType(KeywordTable.LONG);
            case 36:
                return getType(KeywordTable.NAME);
            case 37:
                return getType(KeywordTable.NCNAME);
            case 38:
                return getType(KeywordTable.NEGATIVE_INTEGER);
            case 39:
                return getType(KeywordTable.NMTOKEN);
            case 40:
                return getType(KeywordTable.NMTOKENS);
            case 41:
                return getType(KeywordTable.NON_NEGATIVE_INTEGER);
            case 42:
                return getType(KeywordTable.NON_POSITIVE_INTEGER);
            case 43:
                return getType(KeywordTable.NORMALIZED_STRING);
            case 44:
                return getType(KeywordTable.NOTATION);
            case 45:
                return getType(KeywordTable.POSITIVE_INTEGER);
            case 46:
                return getType(KeywordTable.QNAME);
            case 47:
                return getType(KeywordTable.SHORT);
            case 48:
                return getType(KeywordTable.STRING);
            case 49:
                return getType(KeywordTable.TIME);
            case 50:
                return getType(KeywordTable.TOKEN);
            case 51:
                return getType(KeywordTable.UNSIGNED_BYTE);
            case 52:
                return getType(KeywordTable.UNSIGNED_INT);
            case 53:
                return getType(KeywordTable.UNSIGNED_LONG);
            case 54:
                return getType(KeywordTable.UNSIGNED_SHORT);
            case 55:
                return getType(KeywordTable.YEAR_MONTH_DURATION);
            case 57:
                return getType(KeywordTable.RESTRICTED_XPATH);
            case 58:
                return getType(KeywordTable.XPATH);
            default:
                // With assertions disabled, an unknown id falls out of the switch and the method
                // returns null.
                assert false : "Invalid type id (" + id + ").";
        }
        return null;
    }
}
