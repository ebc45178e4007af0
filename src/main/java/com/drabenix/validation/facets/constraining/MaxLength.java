/*
 * Narrows LengthFacet to an upper bound only: the lower bound stays NEG_INFINITY, so validate and
 * getLength ignore it, and a too-long value is reported with the dedicated maxLength message. Its
 * class id makes mergeLength and the parse helpers use maxLength rather than length in their
 * messages.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * This class implements the maxLength facet.
 * 
 * @see LengthFacet
 */
public class MaxLength extends LengthFacet {
    /** The class identifier */
    public final static int CLASS = 66;

    public MaxLength(ValidationContext context,
            SchemaComponent schemaComponent, CharArrayReference value,
            CharArrayReference fixed) throws ValidationException {

        // Starting both bounds at their sentinels leaves only the parsed upper bound active, e.g.
        // value 8 gives NEG_INFINITY..8.
        super(schemaComponent, NEG_INFINITY, INFINITY, false, false);

        parseMaxLengthValue(context, value);
        parseMaxLengthFixed(context, fixed);
    }

    /**
     * Copy constructor used by copy, so a copied facet stays a MaxLength with the same class id.
     */
    public MaxLength(SchemaComponent newComponent, MaxLength copy) {
        super(newComponent, copy);
    }

    @Override
    public ValidationFacet copy(SchemaComponent newComponent) {
        return new MaxLength(newComponent, this);
    }

    @Override
    public int getClassId() {
        return CLASS;
    }

    @Override
    public CharArrayReference getName() {
        return MAX_LENGTH_NAME;
    }

    /**
     * Reports through context.error with the maxLength message instead of the inherited
     * lengthInvalid one; lower-bound violations cannot occur while the lower bound is
     * NEG_INFINITY.
     */
    @Override
    protected void maxLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        context
                .error(ValidationConstraint
                        .maxLengthInvalid(getSchemaComponent().toString(),
                                literalValue != null ? literalValue.toString()
                                        : "{empty}", length, m_maxLength));
    }

}
