/*
 * Checks a whitespace-separated list value by splitting it into tokens and validating each token
 * with one item facet. The item facet is kept only if it is an AbstractAtomicFacet, which is
 * checked in setValidationFacet. The item facet's own data type and name are also used for this
 * list's data type and name. validateType records each token's offsets and schema type in an
 * XSListOfX, then stores it with the item count in the caller's annotation. merge sends
 * enumeration and pattern facets to the item facet and length facets to the inherited handling,
 * and it reports value-range and whitespace facets as errors. setValidationFacet has to have
 * stored an item facet before validation, naming or getDataType run, because each of them calls
 * it.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.types.XSListOfX;

/**
 * List.
 *
 */
public class ListFacet extends AbstractAtomicFacet {
    /** Type. */
    public static final int CLASS = 5;

    /** Validation facet of list type item. */
    protected ValidationFacet m_validationFacet;

    /** List name string. */
    private static final CharArrayReference LIST_OF = new CharString("list of ");

    /**
     * Constructor with owner component.
     * @param component owner component
     */
    public ListFacet(final SchemaComponent component) {
        super(component);
    }

    /**
     * Constructor: copies list facets.
     * @param facet source list facet.
     * @param component owner component
     */
    protected ListFacet(final SchemaComponent component, final ListFacet facet) {
        // The item facet is copied under the new owner rather than shared, so merges on the copy
        // leave the source unchanged; a source without an item facet leaves this one null.
        super(component, facet);
        if (facet.m_validationFacet != null) {
            m_validationFacet = facet.m_validationFacet.copy(component);
        }
    }

    /** {@inheritDoc} */
    public int getClassId() {
        return CLASS;
    }

    /** {@inheritDoc} */
    protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation annotation, final boolean reportException) throws ValidationException {
        // These checks run only when assertions are enabled; otherwise a null item facet shows up
        // as a NullPointerException at the first token.
        assert m_validationFacet != null : "ListFacet::validate(): m_validationFacet is null.";
        assert value != null : "ListFacet::validate(): value is null.";
        // The annotation is flagged as a list before any token is checked, so it stays flagged
        // even when the value turns out empty.
        if (annotation != null) {
            annotation.makeListType();
        }

        // One annotation is reused for every token; each item validate overwrites its schema type,
        // which is read straight after into xv.
        TypeAnnotation localAnnotation = new TypeAnnotation();
        XSListOfX xv = new XSListOfX();
        CharArrayReference v = value;
        int size = v.length();
        int i = -1, len = 0;
        char c;
        // i holds the start of the pending token, or -1 when there is none. For "  ab c" (size 6):
        // j=2 sets i=2, whitespace at j=4 closes [2,4) "ab" and sets len=1, then j=5 sets i=5 and
        // the inner loop reaches the end without whitespace, leaving that token to the check after
        // the loop.
        for (int j = 0; j < size; j++) {
            c = v.charAt(j);
            if (!CharacterClasses.isWhitespace(c)) {
                i = j;
                for (j++; j < size; j++) {
                    c = v.charAt(j);
                    if (CharacterClasses.isWhitespace(c)) {
                        m_validationFacet.validate(context, v.getSubSequence(i, j), localAnnotation);
                        xv.add(i, j, localAnnotation.getSchemaType());
                        len++;
                        i = -1;
                        break;
                    }
                }
            }
        }
        // Closes a final token that runs to the end of the value, e.g. [5,6) "c" in the example
        // above, giving len=2.
        if (i >= 0) {
            m_validationFacet.validate(context, v.getSubSequence(i, size), localAnnotation);
            xv.add(i, size, localAnnotation.getSchemaType());
            len++;
        }
        // An empty or whitespace-only value yields no tokens; it is reported only when
        // reportException is set, and otherwise just returns false.
        if (len == 0) {
            if (reportException) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), v.toString(), DataTypes.NAMES[getDataType()].toString()));
            }
            return false;
        }
        // Count and typed value are stored only when the caller supplied an annotation; attach
        // ties the recorded offsets to the original characters.
        if (annotation != null) {
            annotation.setListCount(len);
            xv.attach(value);
            annotation.setTypedValue(xv);
        }

        return true;
    }

    /** {@inheritDoc} */
    public boolean merge(final ValidationContext context, final ValidationFacet facet, final boolean checkNamespace) throws ValidationException {
        // Enumeration and PatternFacet go to the item facet, LengthFacet, MaxLength and MinLength go
        // to this facet's own handling, and the four min/max value facets and WhiteSpaceFacet are
        // rejected. Any other id returns false with no error.
        switch (facet.getClassId()) {
        case Enumeration.CLASS:
        case PatternFacet.CLASS:
            return m_validationFacet.merge(context, facet, checkNamespace);
        case LengthFacet.CLASS:
        case MaxLength.CLASS:
        case MinLength.CLASS:
            return super.merge(context, facet, checkNamespace);
        case MaxExclusive.CLASS:
        case MaxInclusive.CLASS:
        case MinExclusive.CLASS:
        case MinInclusive.CLASS:
        case WhiteSpaceFacet.CLASS:
            // No break follows, so after the error this case drops out of the switch and returns
            // false like unknown ids.
            context.error(SchemaComponentConstraint.listDerivationInvalid(facet.getName().toString(), getSchemaComponent().toString()));
        }
        return false;
    }

    /** {@inheritDoc} */
    public ValidationFacet copy(final SchemaComponent component) {
        return new ListFacet(component, this);
    }

    /** {@inheritDoc} */
    protected int getDataType() {
        // The cast holds for item facets stored by setValidationFacet, which accepts only
        // AbstractAtomicFacet instances.
        return ((AbstractAtomicFacet) m_validationFacet).getDataType();
    }

    /** {@inheritDoc} */
    public CharArrayReference getName() {
        // A new buffer is built on each call; an item facet named "foo" gives "list of foo".
        return new UnsyncStringBuffer().append(LIST_OF).append(m_validationFacet.getName());
    }

    /** {@inheritDoc} */
    protected int getWhiteSpace(final boolean fromFacet) {
        // Fixed value, returned whatever fromFacet is.
        return 1;
    }

    /**
     * Sets actual list type.
     * @param context validation context
     * @param facet list item facet
     * @throws ValidationException in case of incorrect base type of list
     */
    public final void setValidationFacet(final ValidationContext context, final ValidationFacet facet) throws ValidationException {
        // A non-atomic item facet is reported and not stored, so any earlier item facet stays in
        // place.
        if (facet instanceof AbstractAtomicFacet) {
            m_validationFacet = facet;
        } else {
            context.error(SchemaComponentConstraint.listOfAtomic(getSchemaComponent().toString(), facet.toString()));
        }
    }
}
