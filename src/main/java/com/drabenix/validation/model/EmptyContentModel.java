package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;

import java.util.Collection;

/**
 * Content model for an element with empty content: any child element is an error.
 */
public class EmptyContentModel extends AbstractContentModel
{

    /** The singleton instance of this class. */
    private static final EmptyContentModel INSTANCE = new EmptyContentModel();

    /**
     * Returns a content model singleton instance of this class.
     *
     * @return a singleton instance of this class.
     */
    public static EmptyContentModel getInstance()
    {
        // A single shared instance, because the model keeps no per-element state.
        return INSTANCE;

    } // getInstance()

    /**
     * Construct an EmptyContentModel.
     */
    private EmptyContentModel()
    {
    }

    /**
     * Report that an element was found - report an error.
     */
    public final void accept(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState,
        QName             qname              )
    throws ValidationException
    {
        // Any child element, whatever its name, breaks the empty content model.
        validationContext.error(
            ValidationConstraint.illegalContentModel(
                schemaComponent.getName().toString(),
                qname.toString()));

    } // accept(ValidationContext, SchemaComponent, ContentModelState, QName)

    /**
     * Does nothing.
     */
    public final void complete(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState )
    {
    }

    /**
     * Return null.
     */
    public final ContentModelState newContext()
    {
        // There is no state to keep; accept and complete never look at the state they are given.
        return null;
    }

    /**
     * Do nothing.
     */
    public final boolean find(
        Collection<Element> result,
        QName             qname,
        SchemaComponent       schemaComponent)
    {
        // There are no declarations to match, so the result is left unchanged.
        return false;
    }

} // class EmptyContentModel
