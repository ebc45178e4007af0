/*
 * Defines the minInclusive facet as a MinMaxFacet with only a lower boundary: constructors parse
 * its fixed attribute, and the typed constructor also sets the boundary for a given type id.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * implements the minInclusive facet
 */
public class MinInclusive extends MinMaxFacet {
    public static final int CLASS=68;
    
    public MinInclusive(ValidationContext context, SchemaComponent component,
            CharArrayReference boundary, CharArrayReference fixed)
            throws ValidationException {

        // Passes no upper boundary; the true right after the lower boundary is the only argument
        // that differs from MinExclusive.
        super(component, boundary, true, false, null, false, false);

        parseLowerFixed(context, fixed);
    }

    public MinInclusive(ValidationContext context, SchemaComponent component,
            CharArrayReference boundary, CharArrayReference fixed, int typeId)
            throws ValidationException {

        // Chains to the untyped constructor so the fixed flag is parsed before setLowerBoundary
        // converts the boundary for typeId.
        this(context, component, boundary, fixed);

        setLowerBoundary(typeId, boundary);
    }

    /**
     * Private, so new instances with copied state come only from copy.
     */
    private MinInclusive(SchemaComponent component, MinInclusive copy) {
        super(component, copy);
    }

    public ValidationFacet copy(SchemaComponent newComponent) {
        return new MinInclusive(newComponent, this);
    }

    @Override
    public int getClassId() {
        return CLASS;
    }

    public final CharArrayReference getName() {
        return MIN_INCLUSIVE;
    }
}
