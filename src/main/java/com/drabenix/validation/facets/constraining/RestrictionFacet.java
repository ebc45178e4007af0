package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;

/**
 * This is the base class for restriction facets, such as the pattern and
 * whitespace facets.
 *
 */
public abstract
class RestrictionFacet
    implements ValidationFacet
{
    /**
     * Creates an <code>RestrictionFacet</code>, specifying the owner of
     * the facet.
     * 
     * @param owner This is the schema component owning this facet.
     */
    public
    RestrictionFacet(SchemaComponent owner)
    {
        // The owner may be null; the shared WhiteSpaceFacet constants are built without one.
        this.schemaComponent = owner;
    }
    
    // from ValidationFacet:
    
    /**
     * Validates a typed value without a validation context, so that any
     * violation is thrown.
     */
    public final
    void validate(TypedValue value)
        throws TLException
    {
        // Passing a null context makes error() throw the first violation instead of recording it.
        TypeAnnotation annotation = new TypeAnnotation();
        annotation.setTypedValue(value);
        this.validate(null, value, annotation);
    }
    
    /**
     * Creates a typed value for the owning component and fills it with a
     * sample.
     */
    public
    TypedValue sample(SampleParameters context)
    {
        // The typed value belongs to the owning component. Subclasses fill it by overriding the
        // two-argument sample, and the default leaves it as created.
        TypedValue result = context.typedValueFor(this.schemaComponent);
        this.sample(result, context);
        return result;
    }
    
    /**
     * Generates a sample value, given a sampling context and a typed value to
     * attach this sample to.  The default method is a no op.
     */
    public
    void sample(TypedValue src, SampleParameters context)
    {
        // empty method
    }
    
    /**
     * This method is the identity.
     */
    public final
    CharArrayReference normalize(CharArrayReference untrimmed)
    {
        // Restriction facets never change the lexical form, so the input is returned unchanged.
        return untrimmed;
    }
    
    /**
     * This method returns <q>false</q>, for all cases.
     */
    public final
    boolean impliesWhiteSpaceNormalization()
    {
        return false;
    }
        

    /**
     * By default, a restriction facet resolves to itself.
     */
    public
    ValidationFacet resolve(ValidationContext context, ValidationDocument document)
        throws ValidationException
    {
        // Subclasses that need no lookup in the document keep this default.
        return this;
    }
    
    /**
     * This method returns <code>null</code>, since a restriction facet is not
     * holding anything.
     */
    public final
    ConstrainingFacet getConstraining()
    {
        return null;
    }
    
    /**
     * This is the component value owning this restriction.
     */
    public final
    SchemaComponent getSchemaComponent()
    {
        return this.schemaComponent;
    }
    
    /**
     * This is a utility that, given a validation context and a validation
     * error, handles the error as a fatal exception if no context was given
     * or as an error in the context otherwise.  
     * 
     * @param context This is the context in which validation is being done, or
     *  <code>null</code>.
     * @param violation This is the validation fault that needs to be assessed.
     * @throws ValidationException This exception is thrown if there is no
     *  validation context in which to error.
     */
    protected static
    void error(ValidationContext context, ValidationException violation)
        throws ValidationException
    {
        // Validation with a context reports each violation and keeps going; without one, the first
        // violation ends validation.
        if (context != null)
        {
            context.error(violation);
        }
        else
        {
            throw violation;
        }
    }
    
    /**
     * Placeholder text put into error messages when an attribute value is null, as in
     * WhiteSpaceFacet.parseValue.
     */
    protected static final
    CharArrayReference ABSENT = new CharString("{absent}"); 
    
    // Ownership of this.
    private SchemaComponent schemaComponent;
}
