package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;
import java.util.Iterator;

/**
   This particle represents a model group. */

public class GroupParticle extends Particle {

    /** Particle class identifier. */
    public static final int CLASS = 6;

    /** The name that identifies the model group. */
    private QName m_name;

    /** The particle that is represented by this group particle. */
    private Particle m_particle;

    /** Whether this defines a redefinition. */
    private boolean m_isRedefinition;

    /** Constructs an group particle.
        @param qName a name that uniquely identifies the group. */
    public GroupParticle(QName qName) {
        // Leaves the group without a particle; isSet() reports false until setParticle is called.
        this(qName, null);
    }

    /** Constructor.
        @param qName a name that uniquely identifies the group.
        @param particle the particle represented by this group particle. */
    public GroupParticle(QName qName, Particle particle) {
        this(qName, particle, false);
    }

    /** Constructor.
        @param qName a name that uniquely identifies the group.
        @param particle the particle represented by this group particle.
        @param isRedefinition whether this defines a redefinition. */
    public GroupParticle(QName qName, Particle particle, boolean isRedefinition) {

        // A redefinition group is not marked as visited during resolution, so it may reach a group
        // with the same name without being reported as a cycle.
        m_name = qName;
        m_isRedefinition = isRedefinition;
        if(particle != null) setParticle(particle);

    } // end of GroupParticle(QName, Particle, boolean)

    // from class Particle:

    /** Returns a value that identifies the class of this particle. */
    public final int getClassId() {
        return CLASS;
    }

    // from class Particle:

    /** Returns an named group resolved particle functionally equivalent with this
        particle.
        @param validationContext the current validation context.
        @param resolver an object that contains resolved model groups.
        @param resolvers a list of substitution group resolvers.
        @param visitedGroups the set of outstanding model groups.

        @return a named group resolved particle functionally equivalent with this particle.

        @exception ValidationException when an error occured during the evaluation of this particle. */
    public Particle resolve(ValidationContext validationContext,
                            NamedParticleResolver resolver,
                            SubstitutionGroup resolvers,
                            BitVector visitedGroups)
        throws ValidationException {

        Particle result = null;
        int id = m_name.getUniqueId();
        
        // Marks this group as outstanding while its content is resolved. ReferenceParticle.resolve
        // tests this bit to detect a group that refers to itself, directly or through other
        // groups.
        if(!m_isRedefinition) visitedGroups.set(id);
        
        // When no particle has been set, the result is null and no cardinality is applied.
        if(m_particle != null) {

            // The resolved content is copied before its occurrence range is changed, so the shared
            // resolved particle keeps its own range.
            result = m_particle.resolve(validationContext,
                                        resolver,
                                        resolvers,
                                        visitedGroups).copy();

            // Clears the mark once the content is resolved. A later, non-nested reference to the
            // same group is then not reported as cyclic.
            visitedGroups.unset(id); //back-up

            // multiply the cardinalities:

            int maximum = result.getMaximum();

            // Integer.MAX_VALUE stands for "unbounded". It must be carried over unchanged, because
            // multiplying it would overflow. For example, a group of maxOccurs 3 around content of
            // maxOccurs 2 gives 6, while either side unbounded gives unbounded.
            if(maximum == Integer.MAX_VALUE || m_maximum == Integer.MAX_VALUE)
                result.setMaximum(Integer.MAX_VALUE);

            else result.setMaximum(maximum * m_maximum);

            // The minimum is the product of the two minima. For example, minOccurs 2 on the group
            // and 3 on the content gives 6, and 0 on either side gives 0.
            result.setMinimum(result.getMinimum() * m_minimum);

        }
        
        return result;

    } // end of resolve(ValidationContext, NamedParticleResolver, SubstitutionGroup, BitVector)

    /** Returns a shallow copy of this particle; a deep copy is not necessary
        at this time. */
    public final Particle copy() {
        // The copy keeps only the name and the particle. Its occurrence range starts at 1..1 and
        // its redefinition flag is false; ReferenceParticle.resolve sets the range on the copy
        // afterwards.
        return new GroupParticle(m_name, m_particle);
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

    /** Returns the effective total minima of this particle.
        This method throws an UnsupportedOperationException since this particle is
        not resolved. */
    public final int getEffectiveTotalMinimum() {
        // A group particle is replaced by its content during resolution, so total occurrence
        // ranges are only defined on resolved particles.
        throw new UnsupportedOperationException("getEffectiveTotalMinimum");
    }

    /** Returns the effective total maxima of this particle.
        This method throws an UnsupportedOperationException since this particle is
        not resolved. */
    public final int getEffectiveTotalMaximum() {
        throw new UnsupportedOperationException("getEffectiveTotalMaximum");
    }

    /** Returns an array that contains this particle and all its children. */
    public Particle[] getParticles() {
        return new Particle[] { this };
    }

    /** Returns an iterator over a contiguous sequence that contains all the members
        of this particle. */
    public final Iterator<Particle> iterator() {
        // Requires the particle to be set (see isSet); the iteration is delegated to it.
        return m_particle.iterator();
    }

    /** Returns whether the name matches this particle.
        @param name an element name.
        @param parent the parent of the name in the specified context.

        @return whether the name matches this particle. */
    public final boolean matches(QName name, ParticleState parent) {
        // A group particle never matches names directly; matching happens on its resolved content.
        return false;
    } // end of matches(QName, ParticleState)

    /** Profile the particle with respect to local or global element declarations.
        @param localPositions filled with positions that are relative to this particle.
        @param internalPositions positions at which the content of an internal element
        could be in an instance document. */
    protected final void profile(BitVector localPositions,
                                 BitVector internalPositions) {
        // do nothing
    } // end of profile(BitVector, BitVector)

    /** Returns the element that bears the specified name and occurs in the specified scope.
        @param name the element name.
        @param scope the scope in which the search takes place.

        @return the element that bears the specified name and occurs in the specified scope. */
    protected final Element find(QName name,
                                 Element scope) {
        return null;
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
        // Requires the particle to be set; the search is delegated to it.
        return m_particle.find(elements, name, caller);
    } // end of find(Collection, QName, SchemaComponent)

    /** Returns the name of this group particle. */
    public final QName getName() {
        return m_name;
    }

    /** Returns the class of the particle that defines the group. */
    public final int getMemberClassId() {
        // Requires the particle to be set. The value returned is the class of the content, not
        // GroupParticle.CLASS.
        return m_particle.getClassId();
    }

    /** Returns whether this group particle has been set with a particle. */
    public final boolean isSet() {
        return m_particle != null;
    }
    
    /** Sets a particle that this group represents to the specified particle parameter.
        @param particle the particle this group represents. */
    public final void setParticle(Particle particle) {
        m_particle = particle;
    } // end of setParticle(Particle)

    /** Resolves this particle and returns the result of the resolution.
        @param validationContext the current validation context.
        @param resolver an object that contains named particles and associated context.
        @param resolvers an array of substitution group resolvers.
        @param visitedGroups the set of outstanding model groups.

        @return the resolved particle.

        @exception ValidationException when an error occurs while the particle is being resolved. */
    public final Particle resolveParticle(ValidationContext validationContext,
                                          NamedParticleResolver resolver,
                                          SubstitutionGroup resolvers,
                                          BitVector visitedGroups)
        throws ValidationException {
        // Unlike resolve(), this applies neither the visited-group marking nor this group's
        // occurrence range.
        return m_particle.resolve(validationContext, resolver, resolvers, visitedGroups);
    } // end of resolveParticle(ValidationContext, NamedParticleResolver, SubstitutionGroup, BitVector)

    /** Returns the particle this group particle represents.
        @return the particle this group particle represents. */
    public final Particle getParticle() {
        return m_particle;
    } // end of getParticle()

    // from class Particle:

    public int toXML(QNameTable names,
                     OutputSequence xmlOutput,
                     int level,
                     int position,
                     int aggregateLength)
        throws TLException {
        throw new UnsupportedOperationException();
    } // end of toXML(QNameTable, OutputSequence, int, int, int)

    // from class Particle:

    public final boolean calculateNullability() {
        // Nullability is only calculated on resolved particles, and this particle is replaced
        // before compilation.
        throw new UnsupportedOperationException();
    }

} // end of class GroupParticle
