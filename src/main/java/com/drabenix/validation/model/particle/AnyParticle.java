package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements the automaton particle associated with the
 * <code>any</code> XML Schema element.
 *
 */
public class AnyParticle extends Particle {
   /**
     * The correct class of the particle.
     */
   public static final int CLASS = 7;
   /**
     * The wildcard model containing namespace and processing model information.
     */
   private final WildcardModel m_wildcard;
   /**
    * Declares an instance of the class.
    */
   public AnyParticle() {
      // With a null wildcard, the namespace checks in validateRestriction are skipped and toString
      // prints "{}".
      m_wildcard = null;
   }
   /**
    * Declares an instance of the class.
    */
   public AnyParticle(WildcardModel wildcard) {
      m_wildcard = wildcard;
   }
   /**
    * Declares an instance of the class.
    */
   public AnyParticle(
      ValidationContext context,
      CharArrayReference namespaceConstraint,
      CharArrayReference processModel, 
      CharArrayReference targetNamespace) throws ValidationException {
      this(new WildcardModel(context, namespaceConstraint, processModel, targetNamespace));
   }
   /**
    * Declares a deep copy of the class.
    */
   public AnyParticle(AnyParticle particle) {
      super(particle);
      // The wildcard model is shared with the source particle, not copied.
      m_wildcard = particle.m_wildcard;
   }
   /**
    * Prints the particle.
    */
   public String toString() {
      return (m_wildcard != null) ? m_wildcard.toString() : "{}";
   }
   /**
    * Returns the particle class.
    */
   public final int getClassId() {
      return CLASS;
   }
   /**
    * Produces the number of states that the particle will consume: minimum + 1
    * when the maximum exceeds INF_THRESHOLD, otherwise the maximum.
    */
   public int getStateCount() {
      // Must agree with the number of states compile allocates. For example, 3..unbounded uses 4
      // states and 0..3 uses 3 states.
      return (m_maximum > INF_THRESHOLD) ? m_minimum+1 : m_maximum;
   }
   /**
    * Compiles the particle into the follow-first datastructure. Each state
    * built is associated with the wildcard and the particle's hash code.
    */
   public void compile(ParticleCompiler compiler) {
      super.compile(compiler);
      // The returned index ties every state built below to this wildcard.
      int index = compiler.add(m_wildcard);
     
      // Get the follow state vector map and the particle id.
      BitVector[] followMap = compiler.getFollow();
      // All states of this particle carry the same id.
      int atomicId = hashCode();
      
      int position;
      // Exactly once: a single state that is both first and last.
      if ((m_minimum == 1) && (m_maximum == 1)) {
        position = compiler.getNextState();
        m_firstPosition.set(position);
        m_lastPosition.set(position);
        compiler.associateWildcard(position, index, atomicId);
      } else if ((m_minimum == 0) && (m_maximum > INF_THRESHOLD)) {
         // Minimum zero and unbounded maximum: a single self-following state.
         position = compiler.getNextState();
         m_firstPosition.set(position);
         m_lastPosition.set(position);
         // The self link lets the single state repeat any number of times, including zero.
         followMap[position].set(position);
         compiler.associateWildcard(position, index, atomicId);
      } else if ((m_minimum == 1) && (m_maximum > INF_THRESHOLD)) {
         // Minimum one and unbounded maximum: a required state followed by
         // a self-following state.
         int subPosition = compiler.getNextState();
         // The first state is already accepting, and the looping state follows it.
         position = compiler.getNextState();
         m_firstPosition.set(subPosition);
         m_lastPosition.set(subPosition);
         m_lastPosition.set(position);
         followMap[subPosition].set(position);
         followMap[position].set(position);
         compiler.associateWildcard(subPosition, index, atomicId);
         compiler.associateWildcard(position, index, atomicId);
      } else if (m_maximum > INF_THRESHOLD) {
         // Minimum m and unbounded maximum: a chain of m required states
         // followed by a self-following state.
         position = compiler.getNextState();
         // Associate the wildcard with the minimum occurrences.
         compiler.associateWildcard(position, index, atomicId);
         m_firstPosition.set(position);
         for (int i=1; i<m_minimum; i++) {
            int oldPosition = position;
            position = compiler.getNextState();
            compiler.associateWildcard(position, index, atomicId);
            followMap[oldPosition].set(position);
         }
         // Set the position as accepting and add the repeating state.
         m_lastPosition.set(position);
         int previousPosition = position;
         position = compiler.getNextState();
         m_lastPosition.set(position);
         followMap[previousPosition].set(position);
         followMap[position].set(position); // Use a self link.
         compiler.associateWildcard(position, index, atomicId);
      } else {
         // Initialize a starting position.
         position = compiler.getNextState();
         compiler.associateWildcard(position, index, atomicId);
         m_firstPosition.set(position);
         // Build the minimum occurrence states.
         int lastPosition, i;
         for (i=1; i<m_minimum; i++) {
            lastPosition = position;
            position = compiler.getNextState();
            compiler.associateWildcard(position, index, atomicId);
            followMap[lastPosition].set(position);
         }
         // Build the optional occurrence states, each preceding state
         // being accepting.
         for (; i<m_maximum; i++) {
            lastPosition = position;
            position = compiler.getNextState();
            compiler.associateWildcard(position, index, atomicId);
            // The state before each optional state is accepting, so the sequence may stop there.
            m_lastPosition.set(lastPosition);
            followMap[lastPosition].set(position);
         }
         // Finally mark the last state as accepting.
         m_lastPosition.set(position);
      }
   }
   /**
    * Returns true if the minimum occurrence of the particle is zero, false otherwise.
    * @return true if the minimum occurrence of the particle is zero, false otherwise.
    * @see #getMinimum()
    */
   public final boolean calculateNullability() {
      // Nullability depends only on minOccurs, not on the compiled states.
      return (getMinimum() == 0);
   }
   /**
    * Copies the particle.
    */
   public final Particle copy() {
      return new AnyParticle(this);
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
   public final void validateRestriction(ValidationContext context, Particle derived, SchemaComponent scope)
      throws ValidationException {
      // At top level the occurrence range is checked as well.
      validateRestriction(context, derived, scope, true);
   }
   /**
    * Determines if the 'derived' particle truly represents a valid restriction
    * of this particle.
    * @param context the validation context.
    * @param derived the particle to validate.
    * @param scope the XML Schema component containing the particle.
    *  Used as context for exceptions.
    * @param checkOccurrences true if the occurrences of the particle should
    *  be checked for subsetting.
    * @throws ValidationException if the particle is not a valid restriction.
    */
   public final void validateRestriction(ValidationContext context, Particle derived, SchemaComponent scope,
      boolean checkOccurrences)
      throws ValidationException {
               
      switch (derived.getClassId()) {

         case AllParticle.CLASS:
         case SequenceParticle.CLASS:
         case ChoiceParticle.CLASS:

            // Each child particle must be a valid restriction of the wildcard,
            // and the effective total range must lie within this particle's range.
            ContainerParticle container = (ContainerParticle)derived;
            Particle[] children = container.getParticles();
            int count = container.getCount();
            for (int i = 0; i < count; i++) {
               // forceExceptions returns the previous setting. Re-forcing in the catch recaptures
               // the caller's value, so the finally block always restores it.
               boolean exceptions = false;
               try {
                  exceptions = context.forceExceptions(true);
                  // Children are checked for namespace only; the range is checked once for the
                  // whole group below.
                  validateRestriction(context, children[i], scope, false);
               } catch (ValidationException e) {
                  context.forceExceptions(exceptions);
                  context.error(
                     SchemaComponentConstraint.nsSubsetInvalid(
                           e,
                           derived.toString(), 
                           toString(), 
                           children[i].toString()
                     )
                  );
                  exceptions = context.forceExceptions(true);
               } finally {
                  context.forceExceptions(exceptions);
               }
            }
            
            // Check occurrence ranges.
            int derivedMinimum = derived.getEffectiveTotalMinimum();
            int derivedMaximum = derived.getEffectiveTotalMaximum();
            if (checkOccurrences && ((derivedMinimum < m_minimum) || (derivedMaximum > m_maximum))) {
               context.error(
                  SchemaComponentConstraint.effectiveTotalRangeInvalid(
                        derivedMinimum, derivedMaximum, m_minimum, m_maximum
                  )
               );
            }
            break;

         case AtomicParticle.CLASS:

            // Occurrences are skipped when checking a child of a container, which is covered by
            // the effective total range instead.
            if (checkOccurrences) {
               // 3.9.6 Particle Derivation OK (Elt:Any) (recurse, nsSubset, nsCompat)
               if ((m_minimum > derived.m_minimum) || (m_maximum < derived.m_maximum)) {
                  context.error(
                     SchemaComponentConstraint.namespaceOccurrenceRange(
                        derived.toString(), derived.m_minimum, derived.m_maximum, 
                        toString(), m_minimum, m_maximum
                     )
                  );
               }
            }
            // Check that wildcard namespace constraint matches element name.
            if (m_wildcard != null) {
               QName name = ((AtomicParticle)derived).getName();
               // The element's namespace must be allowed by the wildcard.
               if (!m_wildcard.containsURI(name.getNamespaceURI())) {
                  context.error(
                     SchemaComponentConstraint.derivationNamespaceCompatibility()
                  );
               }
            }
            break;

         case CLASS:
            
            // 3.9.6 Particle Derivation OK (Any:Any) (recurse, nsSubset, rangeOK)
            if (checkOccurrences && ((m_minimum > derived.m_minimum) || (m_maximum < derived.m_maximum))) {
               context.error(SchemaComponentConstraint.nsSubsetOccurrenceRange(
                  m_minimum, m_maximum, 
                  derived.m_minimum, derived.m_maximum)
               );
            }
            // The derived wildcard must be a subset of this wildcard.
            if ((m_wildcard != null) && (!m_wildcard.isSubset(((AnyParticle)derived).m_wildcard))) {
               context.error(SchemaComponentConstraint.nsSubsetInvalid(null, 
                  derived.toString(), toString(), scope.toString())
               );
            }
            break;
            
         default:

            context.error(SchemaComponentConstraint.forbiddenDerivation(derived.toString(), toString()));
         
      }
   }   
   /**
    * Returns the effective total minimum of the particle.
    *
    * @return the effective total minimum of the particle.
    */
   public final int getEffectiveTotalMinimum() {
      // A wildcard's effective total range equals its own occurrence range.
      return m_minimum;
   }
   /**
    * Returns the effective total maximum of the particle.
    *
    * @return the effective total maximum of the particle.
    */
   public final int getEffectiveTotalMaximum() {
      return m_maximum;
   }
   /**
    * Returns the set of particles to visit for either resolution
    * or element declaration check: particle is atomic thus it returns this
    * object.
    */
   public Particle[] getParticles() {
      // A new single-element array is built on each call.
      return new Particle[] {this};
   }
   /**
    * Returns an iterator that yields this particle once.
    *
    * @return an iterator that yields this particle once.
    */
   public final Iterator<Particle> iterator() {
      return new AtomicIterator(this);
   }
   /**
    * Returns the wildcard model for a particle.
    *
    * @return the wildcard model for a particle.
    *
    * @see WildcardModel
    */
   public final WildcardModel getWildcardModel() {
      return m_wildcard;
   }
   /**
    * Returns the processing model of the wildcard.
    *
    * @return the processing model of the wildcard.
    */
   public int getProcessingModel() {
      return m_wildcard.getProcessingModel();
   }
   /**
    * Produces a match by incrementing the occurrence counter of the particle state.
    *
    * @param name the element name.
    * @param state the particle state.
    *
    * @return true if the name's namespace is allowed by the wildcard and the
    *  occurrence count permits another match.
    */
   public final boolean matches(QName name, ParticleState state) {
      boolean success = false;
      // The wildcard matches any name in an allowed namespace.
      if (m_wildcard.containsURI(name.getNamespaceURI())) {
         if (state.m_occurrences < m_maximum) {
            state.m_occurrences++;
            success = true;
         }
      }
      return success;
   }
   /**
    * Calculates the first set of the particle and determines if the particle
    * is self-following. A wildcard contributes nothing.
    */
   protected final void profile(BitVector firstSet, BitVector followSet) {
   }
   /**
    * Finds an element through matching particles.
    * @param name the name of the element to find.
    * @param result the current result of matching.
    * @return always null, a wildcard has no element declaration.
    */
   protected final Element find(QName name, Element result) {
      return null;
   }
   /**
    * Finds particles associated with an element.
    * @param elements the set of elements to produce.
    * @param name the element name to find.
    * @param parent the containing schema component.
    * @return always true; the wildcard element is added to the result.
    */
   public final boolean find(
      Collection<Element> elements,
      QName name,
      SchemaComponent parent) {
      assert elements != null : "AnyParticle::find(): result is null.";
      
      // A wildcard yields Element.ANY for every name.
      elements.add(Element.ANY);
      return true;
   }
   /**
    * Prints the particle as an XML document for analysis purposes.
    */
   public int toXML(
      QNameTable qnameTable,
      OutputSequence output,
      int indent,
      int increment,
      int tagFlags)
      throws TLException {
      // This always throws.
      throw new UnsupportedOperationException();
   }
   /**
    * Class definition specifically for the iterator that iterates on any particle.
    */
   private final static class AtomicIterator implements Iterator {
      private Particle m_atomic;
      private boolean m_isFirst;

      /**
       * Declares an instance of the class.
       */
      private AtomicIterator(Particle atomic) {
         m_atomic = atomic;
         // m_isFirst stays false until next() has run once.
         m_isFirst = false;
      }

      /**
       * Returns true if and only if another object remains in the iterator.
       *
       * @return true if and only if another object remains in the iterator.
       */
      public final boolean hasNext() {
         return !m_isFirst;
      }

      /**
       * Returns the next object in the iterator.
       *
       * @return the next object in the iterator.
       */
      public final Object next() {
         // Calls after the first return null.
         Particle next = (!m_isFirst) ? m_atomic : null;
         m_isFirst = true;
         return next;
      }

      /**
       * Does nothing.
       */
      public final void remove() {
      }
   }
}
