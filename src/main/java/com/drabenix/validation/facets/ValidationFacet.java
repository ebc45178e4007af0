package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.Validator;

/**
 * Facet interface.
 *
 */
public interface ValidationFacet extends Validator {
    /** Empty type string. */
    String EMPTY = "{empty}";

    /**
     * Validates lexical string.
     * @param context validation context
     * @param value value to validate
     * @param annotation value annotation
     * @throws ValidationException in case of invalid value
     */
    void validate(ValidationContext context, CharArrayReference value, TypeAnnotation annotation) throws ValidationException;

    /**
     * Returns type of facet.
     * @return class id of facet
     */
    int getClassId();

    /**
     * Merges this facet with the other.
     * @param context validation context
     * @param facet another facet
     * @param reportExceptions merge flag
     * @return true if merge facets succeeded
     * @throws ValidationException if facets cannot be merged
     */
    boolean merge(ValidationContext context, ValidationFacet facet, boolean reportExceptions) throws ValidationException;

    /**
     * Copies facet.
     * @param c new facet owner
     * @return copy of this facet
     */
    ValidationFacet copy(SchemaComponent c);

    /**
     * Resolves reference facet.
     * @param c validation context
     * @param doc document containing schema components
     * @return fully resolved facet
     * @throws ValidationException if facet cannot be resolved
     */
    ValidationFacet resolve(ValidationContext c, ValidationDocument doc)
            throws ValidationException;

    /**
     * Gets name.
     * @return facet name
     */
    CharArrayReference getName();

    /**
     * Gets constraining facet associated with this facet.
     * @return constraining facet object or null if none associated.
     */
    ConstrainingFacet getConstraining();

    /**
     * Create new value object.
     * @param parameters sampling parameters.
     * @return typed value object, or null if no such object can be created.
     */
    TypedValue sample(SampleParameters parameters);

    /**
     * Normalize value according to facet whitespace rules.
     * @param value the value to normalize
     * @return normalized value.
     */
    CharArrayReference normalize(CharArrayReference value);

    /**
     * Returns whether value is normalized for this facet
     * depending on facet whitespace rules.
     * @return true if value is normalized, false otherwise.
     */
    boolean impliesWhiteSpaceNormalization();
}
