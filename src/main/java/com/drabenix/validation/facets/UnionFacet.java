/*
 * Accepts a value if any one of its member facets accepts it, trying members in the order they
 * were added. When every member fails, the member exceptions are chained together and only the
 * first is reported through the context. Members come from add or from merge with any facet that
 * is not a known constraining facet. Enumeration and pattern facets become restrictions through
 * the inherited merge, and length, range and whitespace facets are reported as errors. The "(a|b)"
 * name is cached and is cleared whenever a member is added.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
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

/**
 * Union.
 *
 */
public class UnionFacet extends AbstractAtomicFacet {
    /** Type. */
    public static final int CLASS = 11;

    /** Value increment used to resize facet list. */
    private static final int SIZE_INCREMENT = 10;

    /** Member validation facets. */
    private ValidationFacet[] m_facets;
    /** Member validation facets count. */
    private int m_count;
    /** Cached name of union. */
    private CharArrayReference m_name;

    /**
     * Constructor with owner component.
     * @param component owner component
     */
    public UnionFacet(final SchemaComponent component) {
        super(component);
        // Starts with room for SIZE_INCREMENT members; add grows the array in steps of the same
        // size.
        m_facets = new ValidationFacet[SIZE_INCREMENT];
        m_count = 0;
        m_name = null;
    }

    /**
     * Copy constructor.
     * @param component owner component
     * @param source union facet to copy
     */
    public UnionFacet(final SchemaComponent component, final UnionFacet source) {
        super(component, source);
        // The copy keeps the source's capacity and holds its own copies of each member under the
        // new owner, so adding to one union leaves the other unchanged.
        m_facets = new ValidationFacet[source.m_facets.length];
        m_count = source.m_count;
        m_name = source.m_name;
        for (int i = 0; i < m_count; i++) {
            m_facets[i] = source.m_facets[i].copy(component);
        }
    }

    /** {@inheritDoc} */
    protected int getDataType() {
        // Fixed value, not derived from any member facet.
        return -2;
    }

    /** {@inheritDoc} */
    public int getClassId() {
        return CLASS;
    }

    /** {@inheritDoc} */
    public void validate(final ValidationContext c, final CharArrayReference value, final TypeAnnotation annotation) throws ValidationException {
        validateType(c, value, annotation, true);
    }

    /** {@inheritDoc} */
    public boolean merge(final ValidationContext c, final ValidationFacet facet, final boolean checkNamespace) throws ValidationException {
        // The restrictions holder is created on the first merge of any kind, before the switch
        // decides what the facet is.
        if (m_restrictions == null) {
            m_restrictions = new ConstrainingFacet(getSchemaComponent());
        }
        // Enumeration and PatternFacet become restrictions of the union, the length and min/max
        // facets and WhiteSpaceFacet are rejected, and any other facet is taken as a new member
        // type.
        switch (facet.getClassId()) {
        case Enumeration.CLASS:
        case PatternFacet.CLASS:
            return super.merge(c, facet, checkNamespace);
        case LengthFacet.CLASS:
        case MaxExclusive.CLASS:
        case MaxInclusive.CLASS:
        case MaxLength.CLASS:
        case MinExclusive.CLASS:
        case MinInclusive.CLASS:
        case MinLength.CLASS:
        case WhiteSpaceFacet.CLASS:
            c.error(SchemaComponentConstraint.unionFacetRestriction(getSchemaComponent().toString(), facet.getName().toString()));
            return false;
        default:
            // Any id not listed, including another list or union facet, is appended as a member.
            add(facet);
            return true;
        }
    }

    /** {@inheritDoc} */
    public ValidationFacet copy(final SchemaComponent c) {
        return new UnionFacet(c, this);
    }

    /** {@inheritDoc} */
    public final CharArrayReference getName() {
        // Built once and kept until add clears it; members named "a" and "b" give "(a|b)", and no
        // members give "()".
        if (m_name == null) {
            UnsyncStringBuffer sb = new UnsyncStringBuffer();
            sb.append('(');
            for (int i = 0; i < m_count; i++) {
                if (i != 0) {
                    sb.append('|');
                }
                sb.append(m_facets[i].getName());
            }
            sb.append(')');
            m_name = sb;
        }
        return m_name;
    }

    /** {@inheritDoc} */
    protected boolean validateType(final ValidationContext c, final CharArrayReference value, final TypeAnnotation annotation, final boolean reportException) throws ValidationException {
        // first is the head of the failure chain and ex its tail; three failing members e1, e2, e3
        // end as e1 caused by e2 caused by e3, and e1 is reported.
        ValidationException first = null;
        ValidationException ex = null;
        // Forced-exception mode lets each member's failure arrive as a catchable exception so the
        // next member can be tried; the previous mode is restored on both exits.
        boolean oldFlag = c.forceExceptions(true);
        for (int i = 0; i < m_count; i++) {
            try {
                m_facets[i].validate(c, value, annotation);
                // The mode is restored before the early return, since the final restore is not
                // reached on success.
                c.forceExceptions(oldFlag);
                return true;
            } catch (ValidationException e) {
                if (first == null) {
                    first = e;
                    ex = first;
                } else {
                    ex.initCause(e);
                    ex = e;
                }
            }
        }
        c.forceExceptions(oldFlag);
        // Reached when no member accepts the value, including when the union has no members.
        c.error(first);
        return false;
    }

    /**
     * Adds member type.
     * @param facet type to add
     */
    public void add(final ValidationFacet facet) {
        // A full array grows before storing; the eleventh member turns capacity 10 into 20.
        if (m_count == m_facets.length) {
            resize();
        }
        m_facets[m_count++] = facet;
        // Clears the cached name so the next getName includes the new member.
        m_name = null;
    }

    /**
     * Grows the member facet array by SIZE_INCREMENT.
     */
    private void resize() {
        ValidationFacet[] facets = new ValidationFacet[m_facets.length + SIZE_INCREMENT];
        System.arraycopy(m_facets, 0, facets, 0, m_facets.length);
        m_facets = facets;
    }
}
