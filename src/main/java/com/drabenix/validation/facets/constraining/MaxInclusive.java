/*
 * Defines the maxInclusive facet as a MinMaxFacet with only an upper boundary: constructors parse
 * its fixed attribute, and the typed constructor also sets the boundary for a given type id.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * implements the maxInclusive facet
 */
public class MaxInclusive extends MinMaxFacet {
    public static final int CLASS=65;
    
    public MaxInclusive(ValidationContext context, SchemaComponent component,
            CharArrayReference boundary, CharArrayReference fixed)
            throws ValidationException {

        // Passes no lower boundary; the true right after the upper boundary is the only argument
        // that differs from MaxExclusive.
        super(component, null, false, false, boundary, true, false);

        parseUpperFixed(context, fixed);
    }

    public MaxInclusive(ValidationContext context, SchemaComponent component,
            CharArrayReference boundary, CharArrayReference fixed, int typeId)
            throws ValidationException {

        // Chains to the untyped constructor so the fixed flag is parsed before setUpperBoundary
        // converts the boundary for typeId.
        this(context, component, boundary, fixed);

        setUpperBoundary(typeId, boundary);
    }

    /**
     * Used by copy to carry this facet's boundary state over to a new component.
     */
    protected MaxInclusive(SchemaComponent component, MaxInclusive copy) {
        super(component, copy);
    }

    public ValidationFacet copy(SchemaComponent newComponent) {
        return new MaxInclusive(newComponent, this);
    }

    @Override
    public int getClassId() {
        return CLASS;
    }

    public final CharArrayReference getName() {
        return MAX_INCLUSIVE;
    }
}
