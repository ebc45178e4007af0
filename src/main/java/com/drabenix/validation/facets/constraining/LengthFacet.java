/*
 * Checks a value's length against a lower and an upper bound, and merges such bounds when one
 * length facet is folded into another. MaxLength and MinLength reuse the class by presetting one
 * bound to a sentinel. Constructors fill m_minLength and m_maxLength and their fixed flags from
 * schema text through the parse methods, which report bad input to the ValidationContext instead
 * of setting the field. validate picks how to measure the value from its type annotation (list
 * item count, base64 computed length, hex octets or characters) and passes any violation to the
 * overridable *Invalid reporters. mergeLength checks fixed flags and that the bounds only tighten
 * before copying them in, and sample builds a filler string of getLength characters.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBase64Binary;

/**
 * This class implements the length, maxLength and minLength facets as defined
 * by the XML Schemas.
 */
public class LengthFacet extends RestrictionFacet {
    /** The class identifier */
    public static final int CLASS = 63;

    /**
     * Upper bound, or INFINITY when there is none; validate and mergeLength skip their upper-bound
     * checks for that value.
     */
    protected int m_maxLength;

    /**
     * Lower bound, or NEG_INFINITY when there is none, which validate and getLength treat as
     * absent; MinLength starts it at 0 instead.
     */
    protected int m_minLength;

    /**
     * When set, mergeLength reports a fixed-facet modification instead of merging (checked only
     * after m_isMinFixed).
     */
    protected boolean m_isMaxFixed;

    /**
     * When set, mergeLength reports a fixed-facet modification instead of merging; this flag is
     * tested before m_isMaxFixed.
     */
    protected boolean m_isMinFixed;

    /**
     * Sentinel for an absent upper bound, kept distinct from NEG_INFINITY so each bound has its
     * own marker.
     */
    protected static final int INFINITY = -1;

    protected static final int NEG_INFINITY = -2;

    /**
     * Facet names used by getName and in the error messages built by the parse and merge methods.
     */
    protected static final CharArrayReference LENGTH_NAME = new CharString(
            "length");

    protected static final CharArrayReference MAX_LENGTH_NAME = new CharString(
            "maxLength");

    protected static final CharArrayReference MIN_LENGTH_NAME = new CharString(
            "minLength");

    /**
     * Filler for sample: its 62 characters are appended whole, then a prefix covers the remainder.
     */
    private final static String SAMPLE_STRING_DATA = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Constructor */
    public LengthFacet(ValidationContext context, SchemaComponent component,
            CharArrayReference length, CharArrayReference isFixed)
            throws ValidationException {
        super(component);
        // The single value sets the upper bound first; the lower bound is then copied from it so
        // that length means min equals max, e.g. length 5 gives 5..5.
        parseMaxLengthValue(context, length);
        parseMaxLengthFixed(context, isFixed);

        // set the minimum
        m_minLength = m_maxLength;
        // The one fixed attribute locks both bounds.
        m_isMinFixed = m_isMaxFixed;
    }

    /**
     * Lets subclasses preset both bounds and flags, e.g. MaxLength passes NEG_INFINITY and
     * INFINITY before parsing only its upper bound.
     */
    protected LengthFacet(SchemaComponent component, int min, int max,
            boolean isMinFixed, boolean isMaxFixed) {
        super(component);
        m_minLength = min;
        m_maxLength = max;

        m_isMinFixed = isMinFixed;
        m_isMaxFixed = isMaxFixed;
    }

    /**
     * Copies both bounds and both fixed flags onto a facet for a new schema component; copy here
     * and in the subclasses goes through it.
     */
    protected LengthFacet(SchemaComponent component, LengthFacet copy) {
        super(component);
        m_minLength = copy.m_minLength;
        m_isMinFixed = copy.m_isMinFixed;

        m_maxLength = copy.m_maxLength;
        m_isMaxFixed = copy.m_isMaxFixed;
    }

    /**
     * Measures the value according to its type annotation and reports at most one violation: the
     * lower bound is tested first, so a value below the minimum never reaches the maximum test.
     */
    public void validate(ValidationContext context,
            CharArrayReference literalValue, TypeAnnotation typeAnnotation)
            throws ValidationException {
        assert typeAnnotation != null : "LengthFacet::validate(): typeAnnotation is null.";

        if (typeAnnotation.isListType()) {
            // For a list type the bounds apply to the number of items, not to characters.
            int length = typeAnnotation.getListCount();

            if ((m_minLength != NEG_INFINITY) && (length < m_minLength)) {
                listMinLengthInvalid(context, literalValue, length);
            }
            else if ((m_maxLength != INFINITY) && (length > m_maxLength)) {
                listMaxLengthInvalid(context, literalValue, length);
            }
        }

        // base64Binary
        else if (typeAnnotation.getBasicType() == 11) {
            // The length here is the one computed by the typed base64 value rather than the
            // literal's character count; the cast relies on this basic type carrying an
            // XSBase64Binary.
            int length = ((XSBase64Binary) typeAnnotation.getTypedValue())
                    .getComputedLength();

            if ((m_minLength != NEG_INFINITY) && (length < m_minLength)) {
                minLengthInvalid(context, literalValue, length);
            }
            else if ((m_maxLength != INFINITY) && (length > m_maxLength)) {
                maxLengthInvalid(context, literalValue, length);
            }
        }
        else if (typeAnnotation.getBasicType() == 28) {
            // hex binary: two characters per octet
            int length = literalValue.length() >> 1;

            // Uses the octet count from above, e.g. 6 characters give 3 octets, and an odd count
            // rounds down through the shift.
            if ((m_minLength != NEG_INFINITY) && (length < m_minLength)) {
                minLengthInvalid(context, literalValue, length);
            }
            else if ((m_maxLength != INFINITY) && (length > m_maxLength)) {
                maxLengthInvalid(context, literalValue, length);
            }
        }

        else {
            // A null literal counts as length 0, so it fails any minimum above 0.
            int length = 0;

            if (literalValue != null) {
                length = literalValue.length();
            }

            // Operands are in a different order than in the branches above, but NEG_INFINITY and
            // INFINITY still switch their check off.
            if ((length < m_minLength) && (m_minLength != NEG_INFINITY)) {
                minLengthInvalid(context, literalValue, length);
            }
            else if ((length > m_maxLength) && (m_maxLength != INFINITY)) {
                maxLengthInvalid(context, literalValue, length);
            }
        }
    }

    /**
     * Accepts only the three length facet kinds, all LengthFacet subclasses so the cast holds, and
     * returns false without touching this facet for anything else.
     */
    public boolean merge(ValidationContext context,
            ValidationFacet facetToMerge, boolean isRedifine)
            throws ValidationException {
        assert facetToMerge != null : "LengthFacet::merge(): facet is null";

        switch (facetToMerge.getClassId()) {
            case LengthFacet.CLASS:
            case MaxLength.CLASS:
            case MinLength.CLASS:
                mergeLength(context, (LengthFacet) facetToMerge);
                return true;

            default:
                return false;
        }
    }

    /**
     * Subclasses override this so the copy keeps their class id and their messages.
     */
    public ValidationFacet copy(SchemaComponent newComponent) {
        return new LengthFacet(newComponent, this);
    }

    public int getClassId() {
        return CLASS;
    }

    public CharArrayReference getName() {
        return LENGTH_NAME;
    }

    /**
     * Fills an empty typed value with getLength characters taken repeatedly from
     * SAMPLE_STRING_DATA; a value that already holds content is left as it is. Only type id 48
     * gets content; any other id trips the assertion and, with assertions off, attaches an empty
     * buffer.
     */
    @Override
    public void sample(TypedValue outValue, SampleParameters sampleParams) {
        if (outValue.isEmpty()) {
            int length = getLength();

            UnsyncStringBuffer sampleBuffer = new UnsyncStringBuffer(length);

            switch (outValue.getTypeId()) {
                case 48:
                    // For example, length 100: the first pass appends all 62 characters and leaves
                    // 38, the second appends 38 and leaves -24, ending the loop with 100
                    // characters.
                    while (length > 0) {
                        sampleBuffer.append(SAMPLE_STRING_DATA, 0, Math.min(
                                SAMPLE_STRING_DATA.length(), length));
                        length -= SAMPLE_STRING_DATA.length();
                    }
                    break;

                default:
                    assert false;
                    break;
            }

            outValue.attach(sampleBuffer);
        }
    }

    /**
     * Returns the lower bound when one is set, else the upper: a length facet yields its shared
     * value, MinLength its minimum and MaxLength its maximum.
     */
    public final int getLength() {
        return (m_minLength < 0 ? m_maxLength : m_minLength);
    }

    /**
     * Parses the upper bound; for a null value or one XSDPositiveInteger rejects, it reports to
     * the context and leaves m_maxLength as it was if error returns. The invalid-value message
     * names length when this object's class id is CLASS and maxLength otherwise.
     */
    protected void parseMaxLengthValue(ValidationContext context,
            CharArrayReference value) throws ValidationException {
        if (value != null) {
            Integer integer = XSDPositiveInteger.parse(value);

            if (integer != null) {
                m_maxLength = integer.intValue();
            }
            else {
                context.error(getClassId() == CLASS ? SchemaRepresentationConstraint
                        .lengthInvalidValue(getSchemaComponent().toString(),
                                value.toString())
                        : SchemaRepresentationConstraint
                                .maxLengthInvalidValue(getSchemaComponent()
                                        .toString(), value.toString()));
            }
        }
        else {
            // A missing value is reported as a missing maxLength here, whichever class this object
            // is.
            context
                    .error(SchemaRepresentationConstraint
                            .maxLengthMissingValue(getSchemaComponent()
                                    .toString()));
        }
    }

    /**
     * Lower-bound counterpart of parseMaxLengthValue, called by MinLength; on failure m_minLength
     * keeps its preset value.
     */
    protected void parseMinLengthValue(ValidationContext context,
            CharArrayReference value) throws ValidationException {
        if (value != null) {
            Integer integer = XSDPositiveInteger.parse(value);

            if (integer != null) {
                m_minLength = integer.intValue();
            }
            else {
                context.error(getClassId() == CLASS ? SchemaRepresentationConstraint
                        .lengthInvalidValue(getSchemaComponent().toString(),
                                value.toString())
                        : SchemaRepresentationConstraint
                                .minLengthInvalidValue(getSchemaComponent()
                                        .toString(), value.toString()));
            }
        }
        else {
            context
                    .error(SchemaRepresentationConstraint
                            .minLengthMissingValue(getSchemaComponent()
                                    .toString()));
        }
    }

    /**
     * Parses the fixed attribute for the upper bound; a value that does not parse is reported
     * under getMaxFacetName, which gives length or maxLength by class id.
     */
    protected void parseMaxLengthFixed(ValidationContext context,
            CharArrayReference value) throws ValidationException {
        Boolean bool = XSDBoolean.parse(value, false);

        if (bool != null) {
            m_isMaxFixed = bool.booleanValue();
        }
        else {
            context.error(SchemaRepresentationConstraint.fixedValueInvalid(
                    getSchemaComponent().toString(), getMaxFacetName()
                            .toString(), value.toString()));
        }
    }

    /**
     * Lower-bound counterpart of parseMaxLengthFixed, reporting under getMinFacetName.
     */
    protected void parseMinLengthFixed(ValidationContext context,
            CharArrayReference value) throws ValidationException {
        Boolean bool = XSDBoolean.parse(value, false);

        if (bool != null) {
            m_isMinFixed = bool.booleanValue();
        }
        else {
            context.error(SchemaRepresentationConstraint.fixedValueInvalid(
                    getSchemaComponent().toString(), getMinFacetName()
                            .toString(), value.toString()));
        }
    }

    /**
     * List violations report the item count and the bound that was broken, with a null literal
     * shown as {empty}; they go through the inherited error helper, not context.error directly.
     */
    protected void listMinLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        error(context, ValidationConstraint.listLengthInvalid(
                getSchemaComponent().toString(), literalValue != null ? literalValue
                        .toString()
                        : "{empty}", length, m_minLength));
    }

    protected void listMaxLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        error(context, ValidationConstraint.listLengthInvalid(
                getSchemaComponent().toString(), literalValue != null ? literalValue
                        .toString()
                        : "{empty}", length, m_maxLength));
    }

    /**
     * MinLength and MaxLength override these reporters so each produces its own message; the
     * length facet itself uses the general lengthInvalid message for both bounds.
     */
    protected void minLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        error(context, ValidationConstraint.lengthInvalid(getSchemaComponent()
                .toString(), literalValue != null ? literalValue.toString()
                : "{empty}", length, m_minLength));
    }

    protected void maxLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        error(context, ValidationConstraint.lengthInvalid(getSchemaComponent()
                .toString(), literalValue != null ? literalValue.toString()
                : "{empty}", length, m_maxLength));
    }

    /**
     * Folds another length facet into this one. Mixing a length facet with minLength or maxLength
     * is reported first; when this is the length facet the method returns there, while when this
     * is minLength or maxLength it goes on past the report. After that, a fixed bound on this
     * facet blocks the merge, and otherwise the incoming bounds must lie within the current ones
     * before they are copied in.
     */
    protected void mergeLength(ValidationContext context, LengthFacet length) throws ValidationException {
        final int myId = getClassId();
        final int otherId = length.getClassId();
        
        /* merging length facet with minLength or maxLength */
        if(myId == CLASS) {
            if(otherId == MinLength.CLASS) { 
                context.error(SchemaComponentConstraint.lengthMinLengthMaxLength(getSchemaComponent().toString(),
                    MIN_LENGTH_NAME.toString(), LENGTH_NAME.toString()));
                return;
            }
            else if (otherId == MaxLength.CLASS) {
                context.error(SchemaComponentConstraint.lengthMinLengthMaxLength(getSchemaComponent().toString(),
                    MAX_LENGTH_NAME.toString(), LENGTH_NAME.toString()));
                return;
            }
        }
        /* merging minLength or maxLength with LengthFacet */
        else if(otherId == CLASS) {
            if(myId == MinLength.CLASS) { 
                context.error(SchemaComponentConstraint.lengthMinLengthMaxLength(getSchemaComponent().toString(),
                    LENGTH_NAME.toString(), MIN_LENGTH_NAME.toString()));
            }
            else {
                context.error(SchemaComponentConstraint.lengthMinLengthMaxLength(getSchemaComponent().toString(),
                    LENGTH_NAME.toString(), MAX_LENGTH_NAME.toString()));
            }
        }
        
        
        // Because the lower fixed flag is tested first, only one fixed-facet error is reported
        // even when both flags are set.
        if (m_isMinFixed) {
            context.error(SchemaComponentConstraint.fixedFacetModification(
                    getSchemaComponent().toString(), getMinFacetName()
                            .toString()));
        }
        else if (m_isMaxFixed) {
            context.error(SchemaComponentConstraint.fixedFacetModification(
                    getSchemaComponent().toString(), getMaxFacetName()
                            .toString()));
        }
        else {
            // For example, current 2..10 with an incoming MaxLength of NEG_INFINITY..8 passes all
            // four checks and sets the upper bound to 8; an incoming 12 fails the last check
            // because it would widen 10.
            final int lower = length.m_minLength;
            final int upper = length.m_maxLength;

            // check each new bound against this object's opposite bound,
            // then each new bound against this object's same bound
            if (lower > m_maxLength && m_maxLength != INFINITY) {
                // The incoming lower bound lies above the current upper bound, which would leave
                // no valid length.
                context.error(SchemaComponentConstraint
                        .minLengthLessThanEqualToMaxLength(
                                getSchemaComponent().toString(), lower,
                                m_maxLength));
            }
            else if (upper != INFINITY && upper < m_minLength) {
                // The incoming upper bound lies below the current lower bound, again leaving no
                // valid length.
                context.error(SchemaComponentConstraint
                        .minLengthLessThanEqualToMaxLength(
                                getSchemaComponent().toString(), m_minLength,
                                upper));
            }
            else if (lower != NEG_INFINITY && m_minLength > lower) {
                // An incoming lower bound may only raise the current one.
                context.error(SchemaComponentConstraint
                        .minLengthValidRestriction(getSchemaComponent()
                                .toString(), lower, m_minLength));
            }
            else if (m_maxLength != INFINITY && m_maxLength < upper) {
                // An incoming upper bound may not exceed a finite current one; an incoming
                // INFINITY (-1) is below any finite bound, so it passes this test.
                context.error(SchemaComponentConstraint
                        .maxLengthValidRestriction(getSchemaComponent()
                                .toString(), upper, m_maxLength));
            }
            else {
                // Only bounds the incoming facet actually sets are taken, each with its fixed
                // flag; sentinel bounds leave this facet's values in place.
                if (lower != NEG_INFINITY) {
                    m_minLength = lower;
                    m_isMinFixed = length.m_isMinFixed;
                }

                if (upper != INFINITY) {
                    m_maxLength = upper;
                    m_isMaxFixed = length.m_isMaxFixed;
                }
            }
        }
    }
    
    /**
     * helper function to return the proper maxFacet name given the classId = length or maxLength
     * @return CharArrayReference
     */
    private CharArrayReference getMaxFacetName() {
        return (getClassId() == CLASS? LENGTH_NAME : MAX_LENGTH_NAME);
    }
    
    /**
     * helper function to return the proper minFacet name given the classId = length or MinLength
     * @return CharArrayReference
     */
    private CharArrayReference getMinFacetName() {
        return (getClassId() == CLASS? LENGTH_NAME : MIN_LENGTH_NAME);
    }
}
