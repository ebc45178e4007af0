/*
 * Maps an integer type id to a newly created built-in simple type facet owned by the given
 * component. Each call builds a new object, so callers never share facet state through this
 * method. Ids 1, 2, 5 and 10 to 54 except 16 have a case; every other id reaches the default
 * branch and yields null.
 */
package com.drabenix.validation.facets;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.simple.XDTUntyped;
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
import com.drabenix.validation.facets.simple.XSDShort;
import com.drabenix.validation.facets.simple.XSDString;
import com.drabenix.validation.facets.simple.XSDTime;
import com.drabenix.validation.facets.simple.XSDToken;
import com.drabenix.validation.facets.simple.XSDUnsignedByte;
import com.drabenix.validation.facets.simple.XSDUnsignedInt;
import com.drabenix.validation.facets.simple.XSDUnsignedLong;
import com.drabenix.validation.facets.simple.XSDUnsignedShort;

/**
 * Utility class to store and work with simple types.
 *
 */
public final class SimpleTypes {
    /**
     * Gets type by its type id.
     *
     * @param typeId type id
     * @param c schema component containing this type
     * @return simple type object, null if no type found by id
     */
    public static ValidationFacet getSimpleType(final int typeId, final SchemaComponent c) {
        // A caller holding an id outside the mapped set gets null, not an exception, unless
        // assertions are enabled.
        switch (typeId) {
        // Only three ids below 10 are mapped; 0, 3, 4 and 6 to 9 fall to the default branch.
        case 1:
            return new XSDAnyType(c);
        case 2:
            return new XSDAnySimpleType(c);
        case 5:
            return new XDTUntyped(c);

        // From 10 upward the ids follow the class names in case-insensitive alphabetical order, so
        // a new type placed in that run would shift the ids after it.
        case 10:
            return new XSDAnyURI(c);
        case 11:
            return new XSDBase64Binary(c);
        case 12:
            return new XSDBoolean(c);
        case 13:
            return new XSDByte(c);

        case 14:
            return new XSDDate(c);
        case 15:
            return new XSDDateTime(c);
        // No case exists for 16, so it falls to the default branch like any unmapped id.
        case 17:
            return new XSDDecimal(c);
        case 18:
            return new XSDDouble(c);
        case 19:
            return new XSDDuration(c);

        // Plural and singular forms get adjacent ids here, as at 30/31 and 39/40.
        case 20:
            return new XSDEntities(c);
        case 21:
            return new XSDEntity(c);

        case 22:
            return new XSDFloat(c);

        case 23:
            return new XSDGDay(c);
        case 24:
            return new XSDGMonth(c);
        case 25:
            return new XSDGMonthDay(c);
        case 26:
            return new XSDGYear(c);
        case 27:
            return new XSDGYearMonth(c);

        case 28:
            return new XSDHexBinary(c);

        case 29:
            return new XSDId(c);
        case 30:
            return new XSDIdRef(c);
        case 31:
            return new XSDIdRefs(c);

        case 32:
            return new XSDInt(c);
        case 33:
            return new XSDInteger(c);

        case 34:
            return new XSDLanguage(c);
        case 35:
            return new XSDLong(c);

        case 36:
            return new XSDName(c);
        case 37:
            return new XSDNCName(c);
        case 38:
            return new XSDNegativeInteger(c);
        case 39:
            return new XSDNmToken(c);
        case 40:
            return new XSDNmTokens(c);
        case 41:
            return new XSDNonNegativeInteger(c);
        case 42:
            return new XSDNonPositiveInteger(c);
        case 43:
            return new XSDNormalizedString(c);
        case 44:
            return new XSDNotation(c);

        case 45:
            return new XSDPositiveInteger(c);

        case 46:
            return new XSDQName(c);

        case 47:
            return new XSDShort(c);
        case 48:
            return new XSDString(c);

        case 49:
            return new XSDTime(c);
        case 50:
            return new XSDToken(c);

        case 51:
            return new XSDUnsignedByte(c);
        case 52:
            return new XSDUnsignedInt(c);
        case 53:
            return new XSDUnsignedLong(c);
        case 54:
            return new XSDUnsignedShort(c);

        // The assertion fires only with assertions enabled; otherwise control leaves the switch
        // and reaches the null return.
        default:
            assert false : "SimpleTypes::getSimpleType(): invalid data type.";
        }
        // Reached only for unmapped ids, since every mapped case returns from inside the switch.
        return null;
    }
}
