package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.xml.io.OutputSequence;

/**
 * This class implements the automaton container particle associated with the 
 * <code>all</code> XML Schema element.
 *
 */
public class AllParticle extends ContainerParticle {
   /**
     * The correct class of the particle.
     */
   public static final int CLASS = 1;
   /**
     * The set of element name ids already seen while resolving the children.
     */
   private final BitVector m_included;
   
   /**
    * Creates the class.
    */
   public AllParticle() {
      // This set persists across resolve calls and is cleared at the end of each one, so every
      // resolve starts with no names marked as seen.
      m_included = new BitVector();      
   }
   /**
    * Creates the class as a deep copy.
    */
   private AllParticle(AllParticle particle) {
      super(particle);
      // The seen-name set is copied rather than shared, so resolving the copy cannot mark names in
      // the source particle.
      m_included = (particle.m_included != null) ? particle.m_included.copy() : null;
   }
   /**
    * This method outputs the particle as a sample xml sequence.
    *
    * @param output the output sequence.
    * @param parameters any sample parameters.
    * @throws TLException if an exception occurred.
    */
   public void sample(OutputSequence output, SampleParameters parameters)
      throws TLException
   {
      // The children are emitted at least once even when minOccurs is zero. For example, minOccurs
      // 2 with children a and b emits a, b, a, b.
      int iterations = Math.max(1, getMinimum());
      for (int i = 0; i < iterations; i++) {
         for (int j = 0; j < m_count; j++) {
            m_particles[j].sample(output, parameters);
         }
      }
   }
   /**
    * Identifies the particle as an all particle.
    */
   public final boolean containsAllParticle() {
      return true;
   }   
   /**
    * Returns the particle class.
    */
   public final int getClassId() {
      return CLASS;
   }   
   /**
    * Creates a deep copy of the particle.
    */
   public final Particle copy() {
      return new AllParticle(this);
   }
   /**
    * Produces the total minimum of the particle.
    * <p>
    * The effective total minimum is zero when minOccurs is zero, otherwise
    * minOccurs multiplied by the sum of the effective total minimums of the children.
    */
   public int getEffectiveTotalMinimum() {
      int total = 0;
      // A zero minOccurs makes the whole group emptiable, so the children are not consulted. For
      // example, minOccurs 2 with child minimums 1 and 0 gives (1+0)*2 = 2.
      if (m_minimum != 0) {
         for (int i = 0; i < m_count; i++) {
            total += m_particles[i].getEffectiveTotalMinimum();
         }
         total *= m_minimum;
      }
      return total;
   }
   /**
    * Produces the total maximum of the particle.
    * <p>
    * When maxOccurs exceeds INF_THRESHOLD it is returned as is. Otherwise, if any child's
    * effective total maximum exceeds INF_THRESHOLD the result is unbounded
    * (<code>Integer.MAX_VALUE</code>), else maxOccurs multiplied by the sum of
    * the effective total maximums of the children.
    */
   public final int getEffectiveTotalMaximum() {
      // Values above INF_THRESHOLD are treated as unbounded. For example, maxOccurs 1 with child maximums 3
      // and 2 gives 5.
      if (m_maximum <= INF_THRESHOLD) {
         int total = 0;
         for (int i = 0; i < m_count; i++) {
            int particleTotal = m_particles[i].getEffectiveTotalMaximum();
            if (particleTotal > INF_THRESHOLD) {
               return Integer.MAX_VALUE;
            }
            total += particleTotal;
         }
         return total * m_maximum;
      }
      // An unbounded maxOccurs is returned without looking at the children.
      return m_maximum;
   }

   /**
    * Determines if the 'derived' particle truly represents a valid restriction
    * of this particle.
    * @param context the validation context.
    * @param derived the particle to validate.
    * @param scope the XML Schema component containing the particle.
    *  Used as context for exceptions.
    * @throws ValidationException if the particle is not a valid restriction.
    */
   public void validateRestriction(ValidationContext context, Particle derived, SchemaComponent scope)
      throws ValidationException {
      
      // AtomicParticle.CLASS is handled as an AtomicParticle and SequenceParticle.CLASS as a SequenceParticle, matching the casts
      // below.
      switch (derived.getClassId()) {
      
         case CLASS:
         
            // 3.9.6 Particle Valid (Restriction) (recurse, subset, rangeOK)
            // Occurrence range OK
            int derivedMinimum = derived.m_minimum;
            int derivedMaximum = derived.m_maximum;
            // The base range must contain the derived range. For example, base 0..1 accepts
            // derived 1..1, but base 1..1 rejects derived 0..1.
            if ((m_minimum > derivedMinimum) || (m_maximum < derivedMaximum)) {
               context.error(SchemaComponentConstraint.recurseOccurrenceRange(
                  toString(), m_minimum, m_maximum,
                  derived.toString(), derivedMinimum, derivedMaximum));
            }
            // Traverse particles matching them in order against the derived all group
            AllParticle allParticle = (AllParticle)derived;
            // The base cursor advances on every step, and the derived cursor advances only on a
            // successful match. This lets emptiable base children be skipped.
            int baseOffset = 0, offset = 0;
            while ((baseOffset < m_count) && (offset < allParticle.m_count)) {
               Particle particle = m_particles[baseOffset];
               Particle derivedParticle = allParticle.m_particles[offset];
               
               // Forcing exceptions makes a mismatch throw so it can be caught here. The previous
               // setting is restored on both paths at the end of the loop body.
               boolean exceptions = context.forceExceptions(true);
               try {
                  particle.validateRestriction(context, derivedParticle, scope);
                  baseOffset++;
                  offset++;
               } catch (ValidationException e) {
                  // An emptiable base child that fails to match is skipped without any report.
                  if (particle.getEffectiveTotalMinimum() != 0) {
                     // The base particle is required, so report the underlying
                     // validation exception followed by the recurseValid exception.
                     context.forceExceptions(exceptions);
                     context.error(e);
                     context.error(
                        SchemaComponentConstraint.recurseValid(e, derived.toString(), toString(), particle.toString())
                     );
                  }
                  // Only the base cursor moves, so the same derived child is tried against the
                  // next base child.
                  baseOffset++;
               }
               context.forceExceptions(exceptions);
            }
            // Once the derived children are exhausted, every remaining base child must be
            // emptiable.
            while (baseOffset < m_count) {
               Particle particle = m_particles[baseOffset];
               // Any remaining required base particle has no mapping.
               if (particle.getEffectiveTotalMinimum() > 0) {
                  context.error(SchemaComponentConstraint.recurseNoMapping(particle.toString()));
               }
               baseOffset++;
            }
            break;
            
         // A single derived element is checked as if it were an all group containing only that
         // element.
         case AtomicParticle.CLASS:
      
            // 3.9.6 Particle Valid (Restriction) (recurseAsIfGroup)
            AtomicParticle atomicParticle = (AtomicParticle)derived;
            QName atomicName = atomicParticle.getName();
            int atomicMinimum = atomicParticle.getMinimum();
            int atomicMaximum = atomicParticle.getMaximum();
            // The element may occur at most once.
            if ((atomicMinimum > 1) || (atomicMaximum > 1)) {
               context.error(
                  SchemaComponentConstraint.recurseAsIfGroup(
                        SchemaComponentConstraint.recurseOccurrenceRange(
                              toString(), m_minimum, m_maximum, 
                              derived.toString(), atomicMinimum, atomicMaximum
                        ), atomicName.toString()
                  )
               );
            }
            
            // Records whether any base child carries the same name as the derived element.
            boolean exclusive = false;            
            AtomicParticle allAtomicParticle;
            for (int i = 0; i < m_count; i++) {
               // Every base child is cast to AtomicParticle.
               allAtomicParticle = (AtomicParticle)m_particles[i];
               QName allAtomicName = allAtomicParticle.getName();
               if (atomicName.equals(allAtomicName)) {
                  allAtomicParticle.validateRestriction(context, atomicParticle, scope);
                  exclusive = true;
               } else if (allAtomicParticle.getMinimum() > 0) {
                  context.error(
                     SchemaComponentConstraint.recurseAsIfGroup(
                        SchemaComponentConstraint.recurseChildInvalid(),
                        atomicName.toString()
                     )
                  );
               }
            }
            // It is an error when no base child has the derived element's name.
            if (!exclusive) {
               context.error(
                  SchemaComponentConstraint.recurseAsIfGroup(
                     SchemaComponentConstraint.recurseChildInvalid(),
                     atomicParticle.getName().toString()
                  )
               );
            }
            break;
            
         // A derived sequence must map each of its elements onto a distinct base child.
         case SequenceParticle.CLASS:
   
            // 3.9.6 Particle Valid (Restriction) (Unordered Subset)
            // Occurrence range OK
            SequenceParticle sequenceParticle = (SequenceParticle)derived;
            if ((m_minimum > sequenceParticle.m_minimum) || (m_maximum < sequenceParticle.m_maximum)) {
               context.error(SchemaComponentConstraint.recurseUnorderedOccurrenceSubset(
                  m_minimum, m_maximum, 
                  sequenceParticle.m_minimum, sequenceParticle.m_maximum));
            }
            // Holds the name ids of the derived children already mapped onto a base child.
            BitVector included = new BitVector();
            AtomicParticle child, particleAtom;
            for (int i = 0; i < sequenceParticle.m_count; i++) {
   
               // Each child particle of the sequence must be an element
               if (sequenceParticle.m_particles[i].getClassId() == AtomicParticle.CLASS) {
                  child = (AtomicParticle)sequenceParticle.m_particles[i];
                  QName childName = child.getName();
                  int childNameId = childName.getUniqueId();
                  // A repeated name, or a maxOccurs other than 1, would map more than one
                  // occurrence onto a single base child.
                  if (included.test(childNameId) || (child.getMaximum() != 1)) {
                     context.error(
                        SchemaComponentConstraint.recurseUnorderedMultipleMappings(
                           derived.toString(), toString(), child.toString()
                        )
                     );
                  }
                  // Only the first base child with a matching name is validated and recorded.
                  for (int j = 0; j < m_count; j++) {
                     particleAtom = (AtomicParticle)m_particles[j];
                     if (particleAtom.getName().equals(childName)) {
                        particleAtom.validateRestriction(context, child, scope);
                        included.set(childNameId);
                        break;
                     }
                  }
                  // The name matched no base child.
                  if (!included.test(childNameId)) {
                     context.error(
                        SchemaComponentConstraint.recurseUnorderedValidDerivation(
                           derived.toString(), toString(), child.toString()
                        )
                     );
                  }
               } else {
                  context.error(
                     SchemaComponentConstraint.recurseUnorderedValidDerivation(
                        derived.toString(), toString(), sequenceParticle.m_particles[i].toString()
                     )
                  );
               }
            }
            // Any unmapped base particle must be emptiable.
            for (int i = 0; i < m_count; i++) {
               // A base child whose name never appeared in the sequence must have a zero effective
               // minimum.
               if (!included.test(((AtomicParticle)m_particles[i]).getName().getUniqueId())) {
                  if (m_particles[i].getEffectiveTotalMinimum() != 0) {
                     context.error(
                        SchemaComponentConstraint.recurseUnorderedEmptiable(
                           derived.toString(), toString(), m_particles[i].toString()
                        )
                     );
                  }
               }
            }
            break;
            
         default:
            
            // All other derived particle classes cannot restrict an all group.
            context.error(SchemaComponentConstraint.forbiddenDerivation(derived.toString(), toString()));
         
      }
   }
   
   /**
    * Resolves the all particle and reports a unique particle attribution error
    * for every element name that occurs more than once among its children.
    *
    * @param context the validation context.
    * @param resolver the named particle resolver.
    * @param substitutionGroup the substitution group.
    * @param announced the set of announced particles.
    * @return the resolved particle.
    * @throws ValidationException if the all particle cannot be resolved.
    */
   public Particle resolve(ValidationContext context, NamedParticleResolver resolver, 
         SubstitutionGroup substitutionGroup, BitVector announced)
      throws ValidationException {
      // The superclass is resolved first, and the children are then scanned for duplicate names.
      // Three children with the same name produce two errors.
      Particle resolved = super.resolve(context, resolver, substitutionGroup, announced);
      Particle particle;
      int id;
      QName name;
      for (int i = 0; i < m_count; i++) {
         particle = m_particles[i];
         if (particle.getClassId() == AtomicParticle.CLASS) {
            name = ((AtomicParticle)particle).getName();
            id = name.getUniqueId();
            if (m_included.test(id)) {
               context.error(SchemaComponentConstraint.uniqueParticleAttribution(name.toString()));
            }
            m_included.set(id);
         }
      }
      // Reset the seen names.
      m_included.clear();
      return resolved;
   }
   
   /**
    * Produces a match of an element name against the children of the all group.
    */
   public final boolean matches(QName name, ParticleState state) {
      // An empty all group matches by default.
      boolean success = m_count == 0;      
      // Each pass tries the name within the current occurrence of the group. A zero maximum never
      // matches, except that an empty group still returns true.
      while (state.m_occurrences < m_maximum) {
         // Iterate matching particles in the all group ignoring those
         // particles that have already been matched by checking the all state.
         for (int i = 0; i < m_count; i++) {
            Particle particle = m_particles[i];

            // The flag is true while no child has matched in the current occurrence, and the same
            // value is passed to scope and unscope.
            boolean sequenceMatch = state.m_all.isEmpty();
            // Children already matched in this occurrence are tested first, so they are never
            // rescoped or rematched.
            if (!state.m_all.test(i) && state.scope(particle, sequenceMatch) && particle.matches(name, state)) {
               success = true;
               // Set the all state.
               state.m_all.set(i);
               break;
            }
            // Unscope in order to be able to continue matching.
            state.unscope(sequenceMatch);
         }
         // When no child takes the name, the match is retried in a fresh occurrence, but only if
         // some child has matched in this occurrence and every required child has already matched.
         // Otherwise the match fails.
         if (success) {
            break;
         } else if (!state.m_all.isEmpty() && isComplete(state)) {
            // Start a new occurrence of the group.
            state.m_all.clear();
         } else {
            break;
         }
      }
      return success;
   }
   
   /**
    * An occurrence is complete when every child with a nonzero effective minimum has its bit set.
    * An empty group is always complete.
    */
   public boolean isComplete(ParticleState state) {
      // Check if all particles have been matched in terms of their lower occurrence range.
      Particle particle;
      int i = 0;
      boolean complete = true;
      while (i < m_count) {
         assert m_particles[i] instanceof AtomicParticle : "AllParticle::isComplete(): child particle non-atomic.";
         particle = m_particles[i];
         if ((particle.getEffectiveTotalMinimum() > 0) && (!state.m_all.test(i))) {
            complete = false;
            break;
         }
         i++;
      }
      return complete;
   }
   
   /**
    * True when any child can start with the element. The scan stops at the first such child.
    */
   public boolean startsWith(Element element) {
      int i = 0;
      boolean starts = false;
      while ((!starts) && (i < m_count)) {
         starts = m_particles[i].startsWith(element);
         i++;
      }
      return starts;
   }

   /**
    * Adds a particle to the all group.  
    * <p>
    * Only particles of the permitted classes are added, and only when the all
    * group's occurrence range is {0, 1} to 1.
    *
    * @param context the validation context.
    * @param particle the particle to add.
    * @throws com.drabenix.error.ValidationException if the particle can not be added.
    */
   public void add(ValidationContext context, Particle particle) throws ValidationException {
      // Schema Component Constraint: All Group Limited.
      boolean onlyElements = true;
      int classId = particle.getClassId();
      // Only atomic and reference particles are admitted.
      if (classId != AtomicParticle.CLASS && classId != ReferenceParticle.CLASS) {
         context.error(SchemaComponentConstraint.allGroupLimited(particle.toString(), this.toString()));
         onlyElements = false;
      }
      // The group's own range must be 0..1 or 1..1. Otherwise every add reports an error and the
      // particle is not added.
      if (((m_minimum != 0) && (m_minimum != 1)) || (m_maximum != 1)) {
         context.error(SchemaComponentConstraint.allGroupMinMaxLimited(particle.toString(), toString()));
      } else if (onlyElements) {
         super.add(context, particle);
      }
   }
   /**
    * Determines whether the particle represents a nullable particle.
    */
   public boolean calculateNullability() {
      // minOccurs zero makes the group nullable whatever its children are. A required empty group
      // is also nullable.
      if (getMinimum() != 0) {
         for (int i = 0; i < m_count; i++) {
            // A required all group is nullable only if every child is nullable.
            if (!m_particles[i].isNullable()) {
               return false;
            }
         }
      }
      return true;      
   }   
   /**
    * Prints the particle for debugging purposes.
    */
   public String toString() {
      // Yields, for example, "(a&b&c)" for three children and "()" for none.
      StringBuffer buffer = new StringBuffer();
      buffer.append('(');
      for (int i = 0; i < m_count; i++) {
         buffer.append(m_particles[i]);
         if (i+1 < m_count) {
            buffer.append('&');
         }
      }
      buffer.append(')');
      return buffer.toString();
   }
   /**
    * Checks if the all particle is empty or holds a single atomic particle.
    * @return true if the particle has no children or exactly one atomic child,
    *  false otherwise.
    */
   public final boolean isAtomic() {
      // An empty group also counts as atomic.
      return (m_count == 0) || ((m_count == 1) && (m_particles[0].getClassId() == AtomicParticle.CLASS));      
   }
   /**
    * Prints the particle as an XML document for analysis purposes.
    */
   public int toXML(QNameTable qnameTable, OutputSequence output, int indent, int increment, int tagFlags)
      throws TLException {
      // This always throws.
      throw new UnsupportedOperationException();
   }      
}
