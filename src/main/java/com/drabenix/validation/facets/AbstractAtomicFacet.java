package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.types.TypedValue;

/**
 * This class and all classes derived from it provide access to
 * SchemaComponents. This implementation handles Atomic Types.
 */

public abstract class AbstractAtomicFacet implements ValidationFacet {

	private SchemaComponent m_schemaComponent;
	protected ConstrainingFacet m_restrictions;

	/**
	 * Create a new validation facet
	 * 
	 * @param schemaComponent
	 *            the schema component
	 */
	public AbstractAtomicFacet(SchemaComponent schemaComponent) {
		m_schemaComponent = schemaComponent;
		m_restrictions = new ConstrainingFacet(schemaComponent);
	}

	/**
	 * Create a new validation facet with a copy of the restrictions of the
	 * given facet.
	 */
	protected AbstractAtomicFacet(SchemaComponent schemaComponent,
			AbstractAtomicFacet itemType) {
		m_schemaComponent = schemaComponent;
		// Starts from the item type's constraints, re-bound to the new schema component.
		m_restrictions = (ConstrainingFacet) itemType.m_restrictions.copy(schemaComponent);

	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getTypeName()
	 */
	public final QName getTypeName() {

		QName typeName = null;

		if (m_schemaComponent != null) {
			int cid = m_schemaComponent.getClassId();
			// class ids 1 and 2 take the name of their base
			if (cid == 1 || cid == 2)
				typeName = m_schemaComponent.getBase().getName();
			else
				typeName = m_schemaComponent.getName();
		}
		// Null when the facet has no schema component.
		return typeName;

	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#validate(com.drabenix.xml.types.TypedValue)
	 */
	public final void validate(TypedValue value) throws TLException {

		// Only the semantic facets run. The lexical type check is skipped and the context is null,
		// so restriction checks must accept a null context on this path.
		TypeAnnotation annotation = new TypeAnnotation();
		annotation.setTypedValue(value);
		validateSemantic(null, value, annotation);
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#sample(com.drabenix.validation.SampleParameters)
	 */
	public TypedValue sample(SampleParameters params) {
		return m_restrictions.sample(params);
	};


	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#normalize(com.drabenix.util.CharArrayReference)
	 */
	public final CharArrayReference normalize(CharArrayReference data) {
		// Always uses the DTD-based whitespace setting. validate instead asks
		// context.isDTDBased().
		switch (getWhiteSpace(true)) {
		case 1: /* collapse */
			data = Strings.normalize(data);
			break;
		case 2: /* replace */
			data = AbstractAtomicFacet.replace(data);
			break;
		default: /* preserve or no whitespace information */
			break;
		}
		return (data);
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#impliesWhiteSpaceNormalization()
	 */
	public final boolean impliesWhiteSpaceNormalization() {
		// True for collapse (1) or replace (2), false for preserve (0).
		return getWhiteSpace(true) != 0;
	}

	/**
	 * Get the constraining facet container.
	 * 
	 * @return the constraining facet container
	 */
	public final ConstrainingFacet getConstraining() {
		return m_restrictions;
	}

	/**
	 * Validates the value.
	 * 
	 * @param context -
	 *            the validation context
	 * @param data -
	 *            the value to validate
	 * @param annotation -
	 *            the type annotation, or null if only the semantic check is
	 *            requested
	 * @throws ValidationException
	 */
	public void validate(ValidationContext context, CharArrayReference data,
			TypeAnnotation annotation) throws ValidationException {
		assert context != null : "AbstractAtomicFacet::validate(): validationContext is null.";
		CharArrayReference normalized = null;
		TypedValue typedValue = null;
		try {

			/**
			 * Normalization must be applied to all lexical representations of
			 * the data.
			 */
			normalized = (data == null ? null : m_restrictions.normalize(data,
					getWhiteSpace(context.isDTDBased())));

			/** TypeAnnotation is null if only the semantic check is requested. */
			if (annotation != null) {

				annotation.setSchemaType(getSchemaComponent());

				// A different reference means normalization produced a new buffer.
				if (normalized != data)
					annotation.noteValueRequiredNormalization();

				// A negative data type means there is no typed value, and the annotation keeps
				// none.
				int dataType = getDataType();
				if (dataType >= 0) {
					typedValue = context.getTypedValue(dataType);
					annotation.setTypedValue(typedValue);
					// Null data leaves the typed value empty instead of attaching a buffer.
					if (data != null)
						typedValue.attach(normalized);
					else {
						typedValue.makeEmpty();
					};

				};
			};

            // Null data skips the type check and goes straight to the semantic facets. Otherwise
            // the semantic facets run only if validateType returns true.
            if  (data == null || validateType(context, normalized, annotation, true)) {
            	validateSemantic(context, normalized, annotation);
            } 

		} finally {

			/**
			 * The normalized data is returned to the free pool.
			 */
			if (normalized != null) {
				// Released in finally, so the buffer goes back to the pool even when validation
				// throws.
				normalized.release();
				normalized = null;
			}

		}
	}

	/**
	 * Merges the derived facet into the constraining facets of this type.
	 * Enumerated values are validated against the constraints obtained so far.
	 * 
	 * @param context -
	 *            the validation context
	 * @param derivedFacet -
	 *            the derived facet
	 * @param restrictIDValue -
	 *            passed on to the constraining facet merge
	 * @return false for an unknown facet, otherwise true
	 */
	public boolean merge(ValidationContext context, ValidationFacet derivedFacet, boolean restrictIDValue)
			throws ValidationException {

		// Created on demand for a facet whose restrictions were never set.
		if (m_restrictions == null)
			m_restrictions = new ConstrainingFacet(m_schemaComponent);

		switch (derivedFacet.getClassId()) {
		case FractionDigits.CLASS:
		case LengthFacet.CLASS:
		case MaxExclusive.CLASS:
		case MaxInclusive.CLASS:
		case MaxLength.CLASS:
		case MinExclusive.CLASS:
		case MinInclusive.CLASS:
		case MinLength.CLASS:
		case PatternFacet.CLASS:
		case TotalDigits.CLASS:
		case WhiteSpaceFacet.CLASS:
			/**
			 * These facets need no additional verification before merging.
			 */
			break;

		case Enumeration.CLASS:

			/**
			 * Enumeration: go through all enumerated values and validate
			 * against all so far obtained constraints!
			 */
			Enumeration enumeratedFacet = (Enumeration) derivedFacet;
			int size = enumeratedFacet.getSize();
			TypeAnnotation annotation = new TypeAnnotation();

			// Each invalid enumeration value must surface as a ValidationException, caught below
			// and reported as an enumeration restriction error. The previous setting is restored
			// after the loop.
			boolean oldForceExceptions = context.forceExceptions(true);

			for (int n = 0; n < size; ++n) {

				CharArrayReference buffer = enumeratedFacet
						.getEnumeratedValue(n);

				try {

					// ID validation is off while enumeration values are checked. The finally block
					// sets it back to true whatever its earlier state.
					context.enableIDValidation(false);
					validate(context, buffer, annotation);

				} catch (ValidationException ex) {
					SchemaComponentConstraint schemaException = SchemaComponentConstraint
							.enumerationValidRestriction(buffer.toString(),
									getSchemaComponent().toString());
					schemaException.initCause(ex);

					context.error(schemaException);

				} finally {

					// One annotation is reused for all values and cleared between them.
					annotation.reset();

					context.enableIDValidation(true);
				}

			}
			context.forceExceptions(oldForceExceptions);
			break;
		default:
			// An unknown facet is not merged and returns false. The assert fires only when
			// assertions are enabled.
			assert false : "AbstractAtomicFacet::merge(): unknown facet.";
			return false;
		}

		// A refused merge is reported through context.error, but the method still returns true.
		if (!m_restrictions.merge(context, derivedFacet, restrictIDValue)) {

			SchemaComponentConstraint ex = SchemaComponentConstraint
					.applicableFacets(getName().toString(), derivedFacet
							.getName().toString());
			context.error(ex);
		}
		return true;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#resolve(com.drabenix.validation.ValidationContext, com.drabenix.validation.ValidationDocument)
	 */
	public ValidationFacet resolve(ValidationContext context,
			ValidationDocument schema) throws ValidationException {
		// Atomic facets need no resolution.
		return (this);
	}

	/**
	 * @return the schema component
	 */
	public final SchemaComponent getSchemaComponent() {
		return m_schemaComponent;
	}

	/**
	 * Set the whitespace constraint for this facet
	 * 
	 * @param whiteSpace
	 *            the whitespace type (0, 1 or 2)
	 */
	protected void setWhiteSpace(int whiteSpace) {
		// 0 preserves, 1 collapses and 2 replaces, matching the switch in normalize.
		assert whiteSpace == 1 || whiteSpace == 2
				|| whiteSpace == 0 : "AbstractAtomicFacet::setWhiteSpace(): unknown whiteSpace type.";
		m_restrictions.setWhiteSpace(whiteSpace);
	}

	/**
	 * Validates the type.
	 * 
	 * @param context
	 *            the validation context
	 * @param data
	 *            the normalized data.
	 * @param typeAnnotation
	 *            the type specific annotation if requested
	 * @param validate
	 * 			  true => perform validation (false => only convert string to typed value)
	 * @throws ValidationException
	 */
	protected abstract boolean validateType(ValidationContext context,
			CharArrayReference data,
			TypeAnnotation typeAnnotation, boolean validate) throws ValidationException; 

	/**
	 * Returns the data type id of the typed value for this type, or a
	 * negative value if there is none.
	 * 
	 * @return the type id
	 */
	protected abstract int getDataType();

	/**
	 * Validates the constraints in this class.
	 * 
	 * @param context
	 *            the validation context
	 * @param data
	 *            the normalized data
	 * @param annotation
	 *            the type annotation
	 * @throws ValidationException
	 */
	protected void validateSemantic(ValidationContext context,
			CharArrayReference data, TypeAnnotation annotation)
			throws ValidationException {
		if (m_restrictions != null)
			m_restrictions.validate(context, data, annotation);
	}

	/**
	 * Returns the whiteSpace specifier.
	 * 
	 * @return the whiteSpace for this type
	 */
	protected int getWhiteSpace(boolean isDTDType) {
		// Collapse is the default for both DTD and schema types. Subclasses override this to
		// change it.
		return 1;
	}

	/**
	 * Replaces each tab, line feed and carriage return in the buffer with a
	 * #x20 character.
	 * 
	 * @param buffer
	 *            the characterbuffer
	 */
	public static CharArrayReference replace(CharArrayReference buffer) {
		// The builder is created only when a tab, LF or CR is found. Otherwise the same reference
		// is returned unchanged.
		UnsyncStringBuffer builder = null;
		int offset = 0;
		for (int i = 0, size = buffer.length(); i < size; ++i) {
			switch (buffer.charAt(i)) {
			case '\t':
			case 0x000a:
			case 0x000d:
				if (builder == null) {
					builder = new UnsyncStringBuffer();
				}
				// Each such character becomes one space, so length is kept: "a\tb\r\n" gives "a b"
				// followed by two spaces.
				builder.append(buffer, offset, i - offset);
				offset = i + 1;
				builder.append(' ');
				break;
			}
		}
		if (builder != null) {
			// Appends the run after the last replaced character.
			builder.append(buffer, offset, buffer.length() - offset);
			buffer = builder;
		}
		return buffer;
	}

}
