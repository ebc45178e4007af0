package com.drabenix.validation.model;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;

import java.util.Collection;

/**
 * Wildcard content model. Every child is accepted and no state changes, so two shared instances
 * serve all elements.
 */
public class AnyContentModel extends AbstractContentModel
{

    /** Lax wildcard model. */
    private static final AnyContentModel LAX_INSTANCE =
        new AnyContentModel(AnyContentModelState.LAX_STATE);

    /** Strict wildcard model. */
    private static final AnyContentModel STRICT_INSTANCE =
        new AnyContentModel(AnyContentModelState.STRICT_STATE);

    /** The any content state. */
    private final AnyContentModelState m_anyContentModelState;

    /**
     * Returns a content model singleton instance of this class.
     *
     * @param processingModel The processing model; 2 selects the lax instance.
     *
     * @return a singleton instance of this class.
     */
    public static AnyContentModel getInstance(int processingModel)
    {
        // Any value other than 2 selects the strict instance.
        return (processingModel == 2
                ? LAX_INSTANCE
                : STRICT_INSTANCE);

    } // getInstance(int)

    /**
     * Construct an AnyContentModel with the given state.
     *
     * @param anyContentModelState The shared state.
     */
    private AnyContentModel(AnyContentModelState anyContentModelState)
    {
        m_anyContentModelState = anyContentModelState;

    } // AnyContentModel(AnyContentModelState)

    /**
     * Do nothing - everything is valid.
     */
    public final void accept(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState,
        QName             qname             )
    {
    }

    /**
     * Do nothing - everything is valid.
     */
    public final void complete(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState )
    {
    }

    /**
     * Return a new state context for processing.
     *
     * @return a new state context for processing.
     */
    public final ContentModelState newContext()
    {
        // The same state object is returned every time. It holds only a final processing model, so
        // sharing it across elements keeps no per-element data.
        return m_anyContentModelState;
    }

    /**
     * Add <code>Element.ANY</code> to the result set.
     */
    public final boolean find(
        Collection<Element> result,
        QName             qname,
        SchemaComponent       schemaComponent)
    {
        assert result != null
            : "AnyContentModel::find(): result is null.";
        // Always reports a match, because any name is allowed here.
        result.add(Element.ANY);
        return true;
    }

    /**
     * The AnyContentModelState holds the processing model of a
     * wildcard model.
     */
    private static final class AnyContentModelState implements ContentModelState
    {

        /** The Lax singleton state. */
        private static final AnyContentModelState LAX_STATE =
            new AnyContentModelState(2);

        /** The Strict singleton state. */
        private static final AnyContentModelState STRICT_STATE =
            new AnyContentModelState(0);

        /** The processing model. */
        private final int m_processingModel;

        /**
         * Construct the AnyContentModelState.
         *
         * @param processingModel The processing model.
         */
        private AnyContentModelState(int processingModel)
        {
            m_processingModel = processingModel;

        } // AnyContentModelState(int)

        /**
         * Get the processing model
         *
         * @return the processing model
         */
        public final int getProcessingModel()
        {
            return m_processingModel;

        } // getProcessingModel()

        /**
         * Returns null; there is no in-scope element.
         *
         * @return null.
         */
        public final Element getCurrentScope()
        {
            // A wildcard has no element declaration in scope.
            return null;

        } // getCurrentScope()

    } // class AnyContentModelState

} // class AnyContentModel
