package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.DigitsFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MinMaxFacet;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.RestrictionFacet;
import com.drabenix.xml.io.OutputSequence;

/**
 * Once the type is resolved, all facet descriptions must be pushed into the base type.
 * 
 */
public class TypeReference extends SchemaComponentRef {

	/**
	 * Class identifier must be unique between building class.
	 */
    public static final int      CLASS                     = 8;

	/**
	 * Constraining facet of the type reference.
	 */
	private ConstrainingFacet	          m_constrainingFacet			= new ConstrainingFacet(this);

	private static final String			UNKNOWN					= "{unknown}";

	public TypeReference(ValidationDocument validationDocument, QName id) {
		super(validationDocument, id);
	}

	/**
	 * An unnamed reference prints as "type {unknown}".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer("type ");
		QName id = getName();
		if (id != null)
			buffer.append(id);
		else
			buffer.append(UNKNOWN);

		return buffer.toString();
	}

    /**
     * Return class id of the building class.
     * @return class id.
     */
    public final int getClassId() {
        return CLASS;
    }

    /**
     * Merge a given restriction facet into the constraining facet of this type reference.
     */
    public void merge(ValidationContext context, ValidationFacet facet, boolean elastic) throws ValidationException {

        // Only restriction facets are accepted. They collect here until resolve pushes them into
        // the base type.
        assert (facet) != null : "TypeReference::merge(): facet is null.";
        assert facet instanceof RestrictionFacet : "TypeReference::merge(): facet is not a restriction.";

        // Merge facet with the active constraining facet space.
        m_constrainingFacet.merge(context, facet, false);
    }

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#resolve(com.drabenix.validation.ValidationContext)
	 */
	public final SchemaComponent resolve(ValidationContext ctx) throws ValidationException {

		// Initialization, particularly for default datatype constraint.
		QName id = getName();
		// Returns the referenced type, not this, so the caller can replace the reference with it.
		// With an unknown name, an error is reported and null is returned.
		SchemaComponent base;

		// With no name, the reference itself is returned and nothing is merged.
		if (id != null) {

			base = m_validationDocument.getType(id);
			// A reserved type is reported but still resolved and merged, so compilation goes on
			// past the error. The base is resolved first so the facets merge into its final facet
			// space.
			if (base != null) {
				
				// Check for reserved simpleType.
				if (base.isReserved())
					ctx.error(ValidationConstraint.typeReserved(base.getName().toString()));

				// Resolve base.
				if (!base.isResolved())
					base.resolve(ctx);
				
				// Merge pattern facet.
				PatternFacet pattern = m_constrainingFacet.getPatternFacet();
				// Facets merge in the order pattern, enumeration, min/max, length, digits; a facet
				// that is absent is skipped.
				if (pattern != null)
					base.merge(ctx, pattern, false);

				// Merge enumeration facet.
				Enumeration enumeration = m_constrainingFacet.getEnumeration();
				if (enumeration != null)
					base.merge(ctx, enumeration, false);
				
				// Merge (min/max).
				MinMaxFacet minMax = m_constrainingFacet.getMinMaxFacet();
				if (minMax != null)
					base.merge(ctx, minMax, false);				
				
				// Merge length.
				LengthFacet lengthFacet = m_constrainingFacet.getLengthFacet();
				if (lengthFacet != null)
					base.merge(ctx, lengthFacet, false);

				// Merge digits.
				DigitsFacet digits = m_constrainingFacet.getDigitsFacet();
				if (digits != null)
					base.merge(ctx, digits, false);
			}
			else
				ctx.error(ValidationConstraint.typeAbsent(getName().toString()));
		}
		else
			// Stop compilation and just return the type reference.
			base = this;

		return base;
	}

	public final CharArrayReference defaultValue(ValidationContext ctxt) throws TLException {
		return null;
	}

	public int toXML(QNameTable nameTable, OutputSequence output, int nextId, int bundleMode, int d)
			throws TLException {

		throw new UnsupportedOperationException();
	}

}
