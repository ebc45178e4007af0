/*
 * Checks that a value equals a schema component's fixed value. The lexical fixed value is stored
 * at construction. On validation it is converted to a typed value for the component's basic type
 * and cached in m_typedValue, then compared with the typed value held by the annotation. The facet
 * passes data through unchanged on normalize, returns no constraining facets, refuses every merge
 * and resolves to itself.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * This class represents the fixed value
 */

public class FixedValueFacet implements ValidationFacet {

	/**
	 * The value getClassId returns for this facet.
	 */
	public static final int CLASS = 3;
	public static final CharString NAME = new CharString("fixed");

	private final SchemaComponent m_schemaComponent;
	private final CharArrayReference m_fixedValue;
	/**
	 * Null until the first validate call. It is rebuilt whenever the incoming typed value's type
	 * id differs from the component's basic type.
	 */
	private TypedValue m_typedValue;

    public FixedValueFacet(SchemaComponent schemaComponent, CharArrayReference value) {

		m_schemaComponent = schemaComponent;
		m_fixedValue = value != null ? value.copy(true) : null;

	}

	/**
	 * Shares the fixed value reference with the source facet but not its cached typed value, so
	 * the copy converts again on its first validate.
	 */
	private FixedValueFacet(SchemaComponent schemaComponent, FixedValueFacet facet) {
		m_schemaComponent = schemaComponent;
		m_fixedValue = facet.m_fixedValue;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#validate(com.drabenix.xml.types.TypedValue)
	 */
	public final void validate(TypedValue value) throws TLException {
		// Passes the typed value itself as the data and null as the context, so a mismatch is
		// thrown rather than reported.
		TypeAnnotation annotation = new TypeAnnotation();
		annotation.setTypedValue(value);
		validate(null, value, annotation);
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#normalize(com.drabenix.util.CharArrayReference)
	 */
	public final CharArrayReference normalize(CharArrayReference buffer) {
		return buffer;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#impliesWhiteSpaceNormalization()
	 */
	public final boolean impliesWhiteSpaceNormalization() {
		return false;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#sample(com.drabenix.validation.SampleParameters)
	 */
	public TypedValue sample(SampleParameters unused) {
		// Returns the cached typed value, which is null if validate has never run on this
		// instance.
		return m_typedValue;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getConstraining()
	 */
	public final ConstrainingFacet getConstraining() {
		return null;
	}

	/**
	 * @see com.drabenix.validation.facets.ValidationFacet#getClassId()
	 */
	public int getClassId() {
		return CLASS;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getFacetName()
	 */
	public CharArrayReference getFacetName() {
		return NAME;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#validate(com.drabenix.validation.ValidationContext, com.drabenix.util.CharArrayReference,
	 *      com.drabenix.validation.TypeAnnotation)
	 */
	public void validate(ValidationContext context, CharArrayReference data,
			TypeAnnotation annotation) throws ValidationException {
		// The annotation must carry a typed value, since it is dereferenced on the next line
		// without a null check.
		assert annotation != null : "FixedValueFacet::validate(): typeAnnotation is null";

		TypedValue typedValue = annotation.getTypedValue();
		int type = m_schemaComponent.getBasicType();

		// If the incoming values keep a type id different from the basic type, the fixed value is
		// converted again on every call rather than reused.
		if (m_typedValue == null || type != typedValue.getTypeId())
			m_typedValue = TypedValueFactory.typedValueFor(type, m_fixedValue);

		/** Sets the buffer reference if typedValue is empty. */
        if (typedValue.isEmpty()) typedValue.attach(data);

		/** Test for equality otherwise report an error */
		boolean equals = false;

			try {
				// Equality means compare returns 0. A failed conversion leaves m_typedValue null,
				// which also counts as not equal.
				equals = m_typedValue != null && m_typedValue.compare(annotation.getTypedValue()) == 0;
			} catch (TLException ex) {
				// an undeterminable comparison counts as not equal
			}

			// The error names the component, the raw data and the fixed lexical value. Without a
			// context it is thrown instead of reported.
			if (!equals) {
				ValidationConstraint constraint = ValidationConstraint.invalidFixedValue(
						m_schemaComponent.toString(), data.toString(),
						m_fixedValue.toString());
				if (context != null) context.error(constraint);
				else throw constraint;
			}
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#copy(com.drabenix.validation.SchemaComponent)
	 */
    public ValidationFacet copy(SchemaComponent schemaComponent) {
		// The new facet is bound to the given component, and its fixed value is resolved against
		// that component's basic type on first use.
		return new FixedValueFacet(schemaComponent, this);
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getName()
	 */
	public final CharArrayReference getName() {
		return NAME;
	}

	public final ValidationFacet resolve(ValidationContext context, ValidationDocument document) {
		return this;
	}

	/**
	 * Always returns false, so no derived facet is ever merged into a fixed value.
	 */
	public final boolean merge(ValidationContext context, ValidationFacet derivedFacet, boolean restrictVeryMostSubtypes)  {
		return false;
	}

    /**
     * Returns the stored reference, so callers share the buffer used for every conversion.
     */
    public final CharArrayReference getValue() {
        return m_fixedValue;
    }

}
