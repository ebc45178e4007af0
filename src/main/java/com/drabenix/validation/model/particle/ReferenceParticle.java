package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;
import java.util.Iterator;

/**
   This particle represents an element or group reference.
   If a reference is a group reference, this particle MUST be resolved (ie, replaced
   by its particle definition) before it is compiled.
*/

public class ReferenceParticle
    extends Particle {

    /** Particle class identifier. */
    public static final int CLASS = 3;

    /** If this particle is an element reference, this value is set. */
    private final boolean m_isAtomic;

    /** The name this particle is a reference of. */
    private final QName m_reference;

    /**
     * Element reference.
     */
    private final ElementRef m_elementRef;

    /**
     * Creates an atomic reference (element or element reference).
     */
    public static ReferenceParticle newAtomicReference(
            final QName reference, final ElementRef elementRef) {
        // An atomic reference names an element and carries the element reference passed to the
        // resolver.
        return new ReferenceParticle(true, reference, elementRef);
    }

    /**
     * Creates a group reference.
     */
    public static ReferenceParticle newGroupReference(final QName reference) {
        // A group reference has no element reference and must be replaced by the group's content
        // before compilation.
        return new ReferenceParticle(false, reference, null);
    }

    /** Constructs a reference particle. */
    public ReferenceParticle() {
        // With no name, resolve() returns this particle unchanged.
        this(true, null, null);
    }
    
    /** Constructor.
        @param isElement whether this particle is an element reference.
        @param reference the name this particle is a reference of.
        @param elementRef the element reference this particle stands for. */
    private ReferenceParticle(
            final boolean isElement,
            final QName reference,
            final ElementRef elementRef) {
        m_isAtomic = isElement;
        m_reference = reference;
        m_elementRef = elementRef;
    } // end of ReferenceParticle(boolean, QName, ElementRef)

    // from class Particle:

    /** Returns a unique value that identifies the class of this particle. */
    public final int getClassId() {
        return CLASS;
    }

    // from class Particle:

    /** Returns an array of baseless and named group resolved particles that are
        functionally equivalent with this particle.
        @param validationContext the current validation context.
        @param resolver an object that contains resolved model groups.
        @param resolvers a list of substitution group resolvers.
        @param visitedGroups an array of visited groups.

        @return an array of baseless and named group resolved particles that are
        functionally equivalent with this particle.

        @exception ValidationException when an error occurred while the particle is being
        evaluated. */
    public Particle resolve(final ValidationContext validationContext,
                            final NamedParticleResolver resolver,
                            final SubstitutionGroup resolvers,
                            final BitVector visitedGroups)
        throws ValidationException {

        if(m_reference != null) {
            Particle result = null;

            if(m_isAtomic) {
                // resolved reference needs to be copied to hold different
                // cardinality.
                // Without a resolver (a RELAX NG model), the reference names its element itself.
                Element element = (resolver == null) ? m_elementRef.getElement() : null;
                Particle particle = (resolver != null) ? resolver.resolveAtomic(m_reference, m_elementRef)
                    : (element != null) ? new AtomicParticle(element.getName(), element) : null;
                // The resolved particle may be shared by several references, so a copy receives
                // this reference's occurrence range.
                result = particle != null ? particle.copy() : null;
            }
            else {
                int id = m_reference.getUniqueId();

                // The bit is set by GroupParticle.resolve while that group's content is being
                // resolved. A set bit means the group refers to itself, directly or through other
                // groups.
                if(visitedGroups.test(id)) {

                    // report the cycle and return this

                    validationContext.error(
                        SchemaComponentConstraint.groupCyclic(m_reference.toString()));

                    // After a cycle is reported, the unresolved reference is kept so that
                    // resolution terminates.
                    return this;
                }
                // resolved group reference needs to be copied to hold different
                // cardinality.
                Particle particle = resolver.resolveGroup(m_reference);
                result = particle != null ? particle.copy() : null;
            }

            if(result != null) {
                // when this is a group reference, we must still run
                // a group resolve
                assert m_isAtomic || result instanceof GroupParticle :
                    "ReferenceParticle:;resolve(): not a group particle.";
                
                // The reference's range replaces the copy's range. For a group,
                // GroupParticle.resolve then multiplies it with the range of the group's content.
                result.setMinimum(m_minimum);
                result.setMaximum(m_maximum);
                
                // A second resolution is required for groups, because the copy is a GroupParticle
                // whose content still has to be resolved and marked as visited.
                result = result.resolve(validationContext, resolver, resolvers, visitedGroups);
            }
            else {
                validationContext.
                    error(ValidationConstraint.elementAbsent(m_reference.toString()));

                // After a name that cannot be resolved is reported, a plain atomic particle with
                // that name is substituted so that processing can continue.
                result = new AtomicParticle(m_reference);
            }

            return result;

        }
        else return this;

    } // end of resolve(ValidationContext, NamedParticleResolver, SubstitutionGroup, BitVector)

    /** Returns how many particles this particle counts. */
    public final int getStateCount() {
        // Contributes no states because it is replaced during resolution.
        return 0; // this particle must resolve
    } // end of getStateCount()

    /** Returns a shallow copy of this particle; a deep copy is not necessary
        at this time. */
    public final Particle copy() {
        // The copy starts with the default 1..1 range, because only the reference data is passed
        // on.
        return new ReferenceParticle(m_isAtomic, m_reference, m_elementRef);
    }

    /** Validate this particle as restricted by the specified particle.
        @param validationContext current validation context.
        @param particle the particle that restricts this particle.
        @param context parent context. */
    public final void validateRestriction(ValidationContext validationContext,
                                          Particle particle,
                                          SchemaComponent context) {
        // do nothing
    } // end of validateRestriction(ValidationContext, Particle, SchemaComponent)

    /** Returns the effective total minima of this particle. */
    public final int getEffectiveTotalMinimum() {
        // Reports its own range, since it is replaced by its resolved content before compilation.
        return m_minimum; // this is not an occurring particle
    }

    /** Returns the effective total maxima of this particle. */
    public final int getEffectiveTotalMaximum() {
        return m_maximum; // this is not an occurring particle
    }

    /** Returns an iterator over a contiguous sequence that contains all the
        members of this particle. */
    public final Iterator<Particle> iterator() {
        return new AtomicIterator(this);
    }

    /** Returns whether the name matches this particle.
        @param name an element name.
        @param parent the parent of the name in the specified context.

        @return whether the name matches this particle. */
    public final boolean matches(QName name, ParticleState parent) {
        // Never matches, because only its resolved replacement takes part in matching.
        return false; // this particle must resolve
    } // end of matches(QName, ParticleState)

    /** Profile the particle with respect to local or global element declarations.
        @param localPositions filled with positions that are relative to this particle.
        @param internalPositions positions at which the content of an internal element
        could be in an instance document. */
    protected final void profile(BitVector localPositions,
                                 BitVector internalPositions) {
        // do nothing
    } // end of profile(BitVector, BitVector)

    /**
     * Returns the element that bears the specified name and occurs in the specified scope.
     * @param name the element name.
     * @param scope the scope in which the search takes place.
     * @return the element that bears the specified name and occurs in the specified scope.
     */
    protected final Element find(QName name,
                                 Element scope) {
        return null; // this particle must resolve
    } // end of find(QName, Element)

    /** Returns whether the specified particle has effective value constraint.
        @param elements a collection to track elements that are relative to this particle and
        match the specified name.
        @param name an element name.
        @param caller a component of the caller.

        @return whether the specified particle has effective value constraint. */
    public final boolean find(Collection<Element> elements,
                              QName name,
                              SchemaComponent caller) {
        return false;
    } // end of find(Collection, QName, SchemaComponent)

    /**
     * Returns a string representation of this particle.
     * @return a string representation of this particle.
     */
    public String toString() {
        // A group reference is printed as "group(name)" and an element reference as "ref(name)".
        return (m_isAtomic ? "ref(" : "group(") + m_reference + ")";
    }

    /**
     * Returns the name this particle is a reference of.
     * @return the name this particle is a reference of.
     */
    public final QName getReference() {
        return m_reference;
    } // end of getReference()

    // from class Particle:

    /** Determines whether this particle is nullable; this particle must resolve first.
        @return whether this particle is nullable. */
    public boolean calculateNullability() {
        // Nullability is only calculated on resolved particles.
        throw new UnsupportedOperationException("isNullable");
    }

    // from class Particle:

    public Particle[] getParticles() {
        return new  Particle[]{this};
    }

    /** Stream this composable object in UTF-8 format.
        @param names symbol table containing all in-scope names.
        @param xmlOutput the target of this operation.
        @param level the level of indentation, or -1 if no pretty-printing is to
        take place.
        @param position the position at which to start writing.
        @param aggregateLength an estimation of the document size.

        @return the position at which to resume writing.

        @exception TLException when an error occurs while the operation
        is being performed. */
    public int toXML(QNameTable names,
                     OutputSequence xmlOutput,
                     int level,
                     int position,
                     int aggregateLength)
        throws TLException {
        throw new UnsupportedOperationException();
    } // end of toXML(QNameTable, OutputSequence, int, int, int)

    /**
     * Private implementation of an atomic iterator
     */
    private static final class AtomicIterator
    implements Iterator {
        
        /**
         * The parent
         */
        private Particle m_atomic;
        
        
        /**
         * flag indicating that the the first element has been returned;
         */
        private boolean m_isFirst;

        /**
         * Iterates over a single particle. The first next() returns it, and after that hasNext()
         * is false.
         */
        private AtomicIterator(final Particle atomic) {
            m_atomic = atomic;
            m_isFirst = false;
        }

        public final boolean hasNext() {
            return !m_isFirst;
        }

        public final Object next() {
            // Any call to next() after the first returns null instead of throwing.
            Particle next = !m_isFirst ? m_atomic : null;
            m_isFirst = true;
            return next;
        }

        /**
         * Removal is accepted and ignored; the particle is not affected.
         */
        public final void remove() {
            // nothing to do
        }
        
    }

    
} // end of class ReferenceParticle
