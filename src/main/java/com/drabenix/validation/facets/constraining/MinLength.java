/*
 * Narrows LengthFacet to a lower bound only: the upper bound stays INFINITY, so validate never
 * reports it as too long, and a too-short value is reported with the dedicated minLength message.
 * Its class id makes mergeLength and the parse helpers use minLength rather than length in their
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
 * This class implements the minLength facet.
 * 
 * @see LengthFacet
 */
public class MinLength extends LengthFacet {
    /** The class identifier */
    public final static int CLASS = 69;

    public MinLength(ValidationContext context,
            SchemaComponent schemaComponent, CharArrayReference value,
            CharArrayReference fixed) throws ValidationException {

        // The lower bound starts at 0 rather than NEG_INFINITY, so if parsing fails and error
        // returns, getLength still yields 0; INFINITY keeps the upper check off.
        super(schemaComponent, 0, INFINITY, false, false);

        parseMinLengthValue(context, value);
        parseMinLengthFixed(context, fixed);
    }

    /**
     * Copy constructor used by copy, so a copied facet stays a MinLength with the same class id.
     */
    protected MinLength(SchemaComponent newComponent, MinLength copy) {
        super(newComponent, copy);
    }

    @Override
    public ValidationFacet copy(SchemaComponent newComponent) {
        return new MinLength(newComponent, this);
    }

    @Override
    public int getClassId() {
        return CLASS;
    }

    @Override
    public CharArrayReference getName() {
        return MIN_LENGTH_NAME;
    }

    /**
     * Reports through context.error with the minLength message instead of the inherited
     * lengthInvalid one; upper-bound violations cannot occur while the upper bound is INFINITY.
     */
    @Override
    protected void minLengthInvalid(ValidationContext context,
            CharArrayReference literalValue, int length)
            throws ValidationException {
        context
                .error(ValidationConstraint
                        .minLengthInvalid(getSchemaComponent().toString(),
                                literalValue != null ? literalValue.toString()
                                        : "{empty}", length, m_minLength));
    }

}
