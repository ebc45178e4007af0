package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.xml.types.TypedValue;

/**
 * Reference union.
 *
 */
public class ReferenceUnionFacet implements ValidationFacet {
    /** Type. */
    public static final int CLASS = 56;

    /** Name of current union. */
    private static final CharArrayReference NAME = new CharString("union");

    /** Owner schema component. */
    private SchemaComponent m_schemaComponent;
    /** Member type name list. */
    private QName[] m_facetNames;
    /** Pattern facet. */
    private PatternFacet m_patternFacet;
    /** Enumeration facet. */
    private Enumeration m_enumeration;

    /**
     * Constructor.
     * @param schemaComponent owner schema component
     * @param facetNames member type names
     */
    public ReferenceUnionFacet(final SchemaComponent schemaComponent, final QName[] facetNames) {
        // Member types are kept as names only. They become facets in resolve, once the document
        // can look them up.
        m_schemaComponent = schemaComponent;
        m_facetNames = facetNames;
        m_patternFacet = null;
        m_enumeration = null;
    }

    /**
     * Copy constructor.
     * @param schemaComponent owner schema component
     * @param source union facet to copy
     */
    public ReferenceUnionFacet(final SchemaComponent schemaComponent, final ReferenceUnionFacet source) {
        m_schemaComponent = schemaComponent;
        // The copy shares the name array with source, and takes its own copies of the pattern and
        // enumeration objects.
        m_facetNames = source.m_facetNames;
        m_patternFacet = source.m_patternFacet == null ? null : (PatternFacet) source.m_patternFacet.copy(schemaComponent);
        m_enumeration = source.m_enumeration == null ? null : (Enumeration) source.m_enumeration.copy(schemaComponent);
    }

    /** {@inheritDoc} */
    public ValidationFacet copy(final SchemaComponent schemaComponent) {
        return new ReferenceUnionFacet(schemaComponent, this);
    }

    /** {@inheritDoc} */
    public final CharArrayReference getName() {
        return NAME;
    }

    /** {@inheritDoc} */
    public int getClassId() {
        return CLASS;
    }

    /** {@inheritDoc} */
    public final boolean impliesWhiteSpaceNormalization() {
        return false;
    }

    /** {@inheritDoc} */
    public final CharArrayReference normalize(final CharArrayReference value) {
        return value;
    }

    /** {@inheritDoc} */
    public final ConstrainingFacet getConstraining() {
        return null;
    }

    /** {@inheritDoc} */
    public final void validate(final TypedValue tv) throws TLException {
        // An unresolved union cannot check values, so both validate methods always report an
        // unresolved component.
        throw ValidationConstraint.unresolvedComponent(m_schemaComponent.toString());
    }

    /** {@inheritDoc} */
    public void validate(final ValidationContext c, final CharArrayReference value, final TypeAnnotation annotation) throws ValidationException {
        c.error(ValidationConstraint.unresolvedComponent(m_schemaComponent.toString()));
    }

    /** {@inheritDoc} */
    public ValidationFacet resolve(final ValidationContext c, final ValidationDocument doc) throws ValidationException {
        UnionFacet uf = new UnionFacet(m_schemaComponent);

        // Names the document does not know are skipped without error, so the union may end up with
        // fewer members, or none.
        for (int i = 0; i < m_facetNames.length; i++) {
            SchemaComponent component = doc.getType(m_facetNames[i]);
            if (component != null) {
                uf.add(component.getValidationFacet());
            }
        }

        // Restrictions are merged after all members are added. UnionFacet.merge sends these class
        // ids to its restrictions instead of adding them as members.
        if (m_patternFacet != null) {
            uf.merge(c, m_patternFacet, false);
        }
        if (m_enumeration != null) {
            uf.merge(c, m_enumeration, false);
        }

        return uf;
    }

    /** {@inheritDoc} */
    public boolean merge(final ValidationContext c, final ValidationFacet f, final boolean isFLT) throws ValidationException {
        // Enumeration and PatternFacet facets are each held in their own field. The first of each
        // is stored as given, and later ones are merged into it. Other ids return false and are
        // not kept.
        switch (f.getClassId()) {
        case Enumeration.CLASS:
            if (m_enumeration != null) {
                m_enumeration.merge(c, f, false);
            } else {
                m_enumeration = (Enumeration) f;
            }
            return true;
        case PatternFacet.CLASS:
            if (m_patternFacet != null) {
                m_patternFacet.merge(c, f, false);
            } else {
                m_patternFacet = (PatternFacet) f;
            }
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    public TypedValue sample(final SampleParameters sampleParameters) {
        // No sample can be made before the member types are resolved.
        return null;
    }
}
