package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.xml.types.XSFloat;

/** 
 * Validation facet for the built-in <em>float</em> type.
 * The lexical check is delegated to the typed {@link XSFloat} value of the annotation.
 */
public class XSDFloat extends XDTAnyAtomicType
{
    /** Class ID for this class - a unique integer used to reference a unique immutable object. */
    public static final int CLASS = 23;

    /** Hidden constructor for use by hidden {@link #copy} method. */
    protected XSDFloat(SchemaComponent component, XSDFloat xsdFloat)
    {
        // Shares the source facet's state through the superclass copy constructor; only copy calls
        // this.
        super(component, xsdFloat);
    }


    public XSDFloat(SchemaComponent component)
    {
        super(component);
    }

    /** {@inheritDoc} */ 
    protected boolean validateType(ValidationContext context,
                                   CharArrayReference value,
                                   TypeAnnotation annotation,
                                   boolean reportErrors)
                    throws ValidationException
    {
        assert value != null : "XSDFloat::validate(): value is null.";

        // The cast assumes the annotation carries an XSFloat typed value. Any other typed value
        // throws ClassCastException instead of failing validation.
        XSFloat xsfloat = (XSFloat) annotation.getTypedValue();

        // The raw characters are used only in the error message. The float check itself runs on
        // the typed value.
        if (!xsfloat.validate())
        {
            if (reportErrors)
            {
                // Only one error is raised, and only when reportErrors is set. The result is false
                // either way.
                context.error(ValidationConstraint.simpleTypeValidation(
                                            getSchemaComponent().toString(),
                                            value.toString(),
                                            getDataTypeName()));
            }
            return false;
        }

        return true;
    }

    /**
     * Returns the unique integer Class Identifier for this <CODE>FacetType</CODE>.
     */
    public int getClassId()
    {
        return CLASS;
    }

    /** {@inheritDoc} */
    public boolean merge(ValidationContext context, ValidationFacet upperFacet, boolean isRestriction)
                    throws ValidationException
    {
        // Only upper facets with these class IDs go on to the superclass merge. Every other facet
        // is refused with false, and this method reports no error for it.
        switch (upperFacet.getClassId())
        {
            case Enumeration.CLASS:
            case FractionDigits.CLASS:
            case MaxExclusive.CLASS:
            case MaxInclusive.CLASS:
            case MinExclusive.CLASS:
            case MinInclusive.CLASS:
            case PatternFacet.CLASS:
            case TotalDigits.CLASS:
                return super.merge(context, upperFacet, isRestriction);

            default:
                return false;
        }
    }

    /**
     *  Overridden in each Built-In Type so that we can pass a more specific instance of
     *  the Built-In Type (as opposed to a WhiteSpaceType).  That way, if we accidentally
     *  assign the wrong reference, we will get a ClassCastExcepion and it will be easier
     *  to work out what is going on.
     */
    public ValidationFacet copy(SchemaComponent component)
    {
        return new XSDFloat(component,this);
    }

    /**
     * Return the <CODE>DataType</CODE> for this Type object.
     * See each subclass for a more detailed description of its associated
     * <CODE>DataType</CODE> object.
     * @return the <CODE>DataType</CODE> of this Type
     */
    public int getDataType()
    {   return 22;
    }
}
