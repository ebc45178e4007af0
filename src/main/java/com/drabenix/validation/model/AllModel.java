package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;

import java.util.Collection;

/**
 * Content model for an xs:all group. Each permitted child may appear at most once, in any order.
 */
public class AllModel extends AbstractContentModel
{

    /** Permitted element ids (required and optional). */
    private final BitVector m_required;

    /** Optional element ids. */
    private final BitVector m_optional;

    /** Element declarations. */
    private Element[] m_elements = new Element[0];

    /** Whether the all group itself is optional. */
    private boolean m_isOptional;

    /** Lowest qualified name id in all content model. */
    private int m_lowest;

    /**
     * Construct an all model from the given particle.
     */
    public AllModel(final AllParticle allParticle)
    {
        m_required   = new BitVector();
        m_optional   = new BitVector();
        // When the group's own minOccurs is 0, an element with no children from the group is
        // valid.
        m_isOptional = allParticle.getMinimum() == 0;
        m_lowest = Integer.MAX_VALUE;

        int highest = 0;
        Particle[] particles = allParticle.getParticles();
        int count = allParticle.getCount();
        for (int i = 0; i < count; i++) {
            AtomicParticle atomicParticle = (AtomicParticle)particles[i];
            int minOccurs = atomicParticle.getMinimum();
            // Particles with minOccurs other than 0 or 1 go into neither set, so accept rejects
            // them as illegal.
            if (minOccurs == 0) {
               m_optional.set(atomicParticle.getName().getUniqueId());
            }
            else if (minOccurs == 1) {
                m_required.set(atomicParticle.getName().getUniqueId());
            }
            int value = atomicParticle.getName().getUniqueId();
            if (value < m_lowest) {
                m_lowest = value;
            }
            if (value > highest) {
                highest = value;
            }
        }

        // get the element references
        if (count != 0) {
            // Element slots are indexed by unique id minus the lowest id. Ids 7, 9 and 12 give an
            // array of 6, with entries at 0, 2 and 5 and nulls in between.
            m_elements = new Element[(highest - m_lowest) + 1];
            for (int i = 0; i < count; i++) {
                AtomicParticle atomicParticle = (AtomicParticle)particles[i];
                m_elements[atomicParticle.getName().getUniqueId() - m_lowest] = atomicParticle.getElement();
            }
        }

        // From here on m_required holds every permitted id, both required and optional.
        m_required.unionLocal(m_optional);

    } // AllModel(AllParticle)

    /**
     * Accept an element declaration in a <code>xs:all</code> content model.
     *
     * @param validationContext The validation context.
     * @param schemaComponent The current content.
     * @param contentModelState The scoped state.
     * @param name The element name.
     *
     * @throws ValidationException if an error occurs.
     */
    public void accept(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState,
        QName             name              )
    throws ValidationException
    {
        AllContentModelState allContentModelState = (AllContentModelState)contentModelState;
        BitVector seen = allContentModelState.m_seen;
        int id = name.getUniqueId();
        // The duplicate check comes first, so a repeated permitted child is reported as a
        // duplicate rather than as illegal.
        if (seen.test(id)) {
            validationContext.error(
                ValidationConstraint.duplicateInAllModel(
                    schemaComponent.getName().toString(),
                    name.toString()));
        }
        else if (!m_required.test(id)) {
            validationContext.error(
                ValidationConstraint.illegalContentModel(
                    schemaComponent.getName().toString(),
                    name.toString()));
        }
        else {
            seen.set(id);
            // Only reached for permitted ids, which all lie between the lowest and highest id, so
            // the index is in range.
            allContentModelState.m_inScopeElement = m_elements[id - m_lowest];
        }

    } // accept(ValidationContext, SchemaComponent, ContentModelState, QName)

    /**
     * Complete an all model, once the associated instance element has
     * been validated. If the state has not been altered (i.e. no correct
     * transitions have been taken), no error is rasied (this is equivalent
     * to dealing with a <code>minOccurs=0</code> attribute).
     *
     * @param validationContext the validation context.
     * @param schemaComponent the current content.
     * @param contentModelState The current state.
     *
     * @throws ValidationException if an error occurs completing the
     * contexts state.
     */
    public void complete(
        ValidationContext validationContext,
        SchemaComponent   schemaComponent,
        ContentModelState     contentModelState )
    throws ValidationException
    {
        AllContentModelState allContentModelState =
            (AllContentModelState)contentModelState;
        // Adding the optional ids before comparing means equality holds exactly when every
        // required id was seen.
        if (!m_isOptional || !allContentModelState.m_seen.isEmpty()) {
            allContentModelState.m_seen.unionLocal(m_optional);
            if (!allContentModelState.m_seen.equals(m_required)) {
                validationContext.error(
                    ValidationConstraint.incompleteContentModel(
                        schemaComponent.toString()));
            }
        }

    } // complete(ValidationContext, SchemaComponent, ContentModelState)

    /**
     * Return a new state context for processing.
     *
     * @return a new state context for processing.
     */
    public final ContentModelState newContext()
    {
        return new AllContentModelState(m_required);

    } // newContext()

    /**
     * Find potential element declarations that match qname - and fill out
     * flags for Simple-Strict wildcards and lax wildcards.
     *
     * @param result Receives the potential element declarations and wildcards.
     * @param qname The element qname.
     * @param schemaComponent The schemaComponent.
     *
     * @return True if any potential declaration was added to <code>result</code>.
     */
    public final boolean find(
        Collection<Element> result,
        QName             qname,
        SchemaComponent       schemaComponent )
    {
        assert result != null
            : "AllModel::find(): result is null.";

        int size = result.size();
        // Slots for ids between the permitted ones are null.
        for (int i = 0; i < m_elements.length; i++) {
            Element element = m_elements[i];
            if (element != null && element.matches(qname, schemaComponent)) {
                result.add(element);
            }
        }
        return result.size() > size;

    } // find(Collection, QName, SchemaComponent)

    /**
     * The state for transitions of the all model.
     */
    private static final class AllContentModelState implements ContentModelState
    {

        /** The currently in-scope element. */
        private Element m_inScopeElement;

        /** The set of seen declarations. */
        private BitVector m_seen;

        /**
         * Construct a AllContentModelState.
         *
         * @param seen The seen set.
         */
        public AllContentModelState(BitVector seen)
        {
            // Each state gets its own seen set derived from the permitted set.
            m_seen           = seen.shadow();
            m_inScopeElement = null;

        } // AllContentModelState(BitVector)

        /**
         * Returns the processing model of this state.
         *
         * @return the processing model of this state.
         */
        public final int getProcessingModel()
        {
            return 0;

        } // getProcessingModel()

        /**
         * Returns the current scope content (if any).
         *
         * @return the current scope content (if any).
         */
        public final Element getCurrentScope()
        {
            return m_inScopeElement;

        } // getCurrentScope()

    } // class AllContentModelState

} // class AllModel
