/*
 * Models one named element occurrence with a minimum and maximum count. The particle is turned
 * into automaton states by compile(), which sets first and last positions and follow links through
 * the ParticleCompiler. Before compiling, resolve() may replace the particle with a ChoiceParticle
 * over its substitution group. getStateCount() must predict the number of states that compile()
 * allocates. The class also produces sample output, checks restriction ranges, and answers name
 * lookups against its single element.
 */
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
import com.drabenix.validation.model.ParticleCompiler;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;
import java.util.Iterator;

public class AtomicParticle extends Particle {
  /**
   * Returned by getClassId() and compared in the validateRestriction() switch to tell atomic
   * particles from containers.
   */
  public static final int CLASS = 2;
  /**
   * TERMINAL is a placeholder AtomicParticle with a nameless QName whose
   * unique id is 0. It has no element attached.
   */
  public static final Particle TERMINAL;

  static {
    QName name = new QName((String) null, (String) null);
    // Unique id 0 gives the terminal a fixed slot wherever states or profile bits are indexed by a
    // name's unique id.
    name.setUniqueId(0);
    TERMINAL = new AtomicParticle(name);
  }
  public QName m_name;
  public final Element m_element;
  /**
   * One-slot array that getParticles() refills with this particle and returns, so every caller
   * receives the same array.
   */
  private Particle[] m_particles;

  public AtomicParticle(QName name) {
    this(name, null);
  }

  public AtomicParticle(QName name, Element element) {
    m_name = name;
    m_element = element;
    m_particles = new Particle[1];
  }

  /**
   * Used by copy(Object) so that a copy keeps the source's occurrence bounds.
   */
  protected AtomicParticle(QName name, Element element, int minimum, int maximum) {
    m_name = name;
    m_element = element;
    m_particles = new Particle[1];
    setMinimum(minimum);
    setMaximum(maximum);
  }

  /**
   * The copy shares the source's name and element, but gets its own one-slot array.
   */
  protected AtomicParticle(AtomicParticle atomic) {
    super(atomic);
    m_name = atomic.m_name;
    m_element = atomic.m_element;
    m_particles = new Particle[1];
  }

  @Override
  public void sample(OutputSequence sc, SampleParameters params) throws TLException {
    assert (m_element == null) || m_element.isResolved();
    // A name-only particle writes a single bare element whatever its minimum. Otherwise the loop
    // runs max(minimum, 1) times, so a minimum of 0 still writes one element and a minimum of 3
    // writes three.
    if (m_element == null) {
      assert m_name != null;
      sc.storeElement(params.nextNodeId(), null, m_name, 
                            params.getCurrentDepth(), null, true);
    } else {
      // Each required occurrence is written, as SequenceParticle and ChoiceParticle do.
      for (int i = Math.max(getMinimum(), 1); i-- > 0;) {
        m_element.sample(sc, params);
      }
    }
  }

  @Override
  public int toXML(QNameTable names, OutputSequence output, int collectionBegin, int collectionEnd, int state) throws TLException {
    // Delegates entirely to the element, so a particle without an element throws
    // NullPointerException here.
    return m_element.toXML(names, output, collectionBegin, collectionEnd, state);
  }

  public int renderComplexType(QNameTable names, OutputSequence output, int collectionBegin, int collectionEnd, int state) throws TLException {
    // Only complex content is rendered. For simple content the incoming state is returned
    // unchanged.
    if (!m_element.hasSimpleContent()) {
      state = m_element.renderComplexType(names, output, collectionBegin, collectionEnd, state);    	
    }
    return state;
  }

  @Override
  public final int getClassId() {
    return CLASS;
  }

  @Override
  public int getStateCount() {
    // Maximums above INF_THRESHOLD count as unbounded. An unbounded range needs minimum + 1 states, so
    // a{3,} uses 4 and a* uses 1. A bounded range needs one state per allowed occurrence, so
    // a{2,4} uses 4. This must agree with the states allocated in compile().
    return (this.m_maximum > INF_THRESHOLD)
            ? this.m_minimum + 1 : this.m_maximum;
  }

  @Override
  public Particle resolve(ValidationContext context, NamedParticleResolver resolver, SubstitutionGroup group, BitVector visited) throws ValidationException {
    if (group != null) {
      // When the group maps this name, this particle's bounds move onto a new choice and this
      // particle becomes exactly-once. For example, a{0,5} with substitutes b and c becomes
      // (a|b|c){0,5}, with each branch matched once.
      Iterator mappings = group.getMappings(this.getName());
      if (mappings != null) {
        ChoiceParticle choice = new ChoiceParticle();
        choice.setMinimum(this.m_minimum);
        choice.setMaximum(this.m_maximum);
        m_minimum = 1;
        m_maximum = 1;
        // A failing add is passed on to the caller, and no choice is returned.
        choice.add(context, this);
        while (mappings.hasNext()) {
          SubstitutionGroup.Substitution substitution = (SubstitutionGroup.Substitution) mappings.next();
          Element element = substitution.getElement();
          // A substitution that carries only a name is looked up through the resolver. If the
          // resolver finds nothing, the entry is skipped.
          if (substitution.getElement() == null) {
            AtomicParticle particle = (AtomicParticle) resolver.resolveAtomic(substitution.getName(), null);
            if (particle != null) {
              element = particle.getElement();
            }
          }
          if (element != null) {
            choice.add(context, new AtomicParticle(element.getName(), element));
          }
        }

        // The choice is returned before this particle's own element is resolved below.
        return choice;
      }
    }
    // The isResolved() guard means each element is resolved at most once.
    if ((m_element != null) && !m_element.isResolved()) {
      m_element.resolve(context);
    }
    return this;
  }

  @Override
  public void compile(ParticleCompiler compiler) {
    // Every state allocated below is associated with this id and with hash, which ties the state
    // back to the name and to this particle.
    int nodeId = this.getName().getUniqueId();
    BitVector followVector[] = compiler.getFollow();
    int assignedState;
    super.compile(compiler);
    int hash = this.hashCode();

    // A single state serves as both the first and the last position.
    if ((m_minimum == 1) && (m_maximum == 1)) {
      // (a)
      assignedState = compiler.getNextState();
      m_firstPosition.set(assignedState);
      m_lastPosition.set(assignedState);
      compiler.associate(assignedState, nodeId, hash);

    } else if ((m_minimum == 1) &&
            (m_maximum > INF_THRESHOLD)) {
      // (a+)
      assignedState = compiler.getNextState();
      // The first state leads to a second state that loops to itself, and both states are last. So
      // "a a a" runs s1, s2, s2.
      int stateTwo = compiler.getNextState();

      m_firstPosition.set(assignedState);
      m_lastPosition.set(assignedState);
      m_lastPosition.set(stateTwo);
      followVector[assignedState].set(stateTwo);
      followVector[stateTwo].set(stateTwo);

      compiler.associate(assignedState, nodeId, hash);
      compiler.associate(stateTwo, nodeId, hash);

    } else if ((m_minimum == 0) &&
            (m_maximum > INF_THRESHOLD)) {
      // (a*)
      assignedState = compiler.getNextState();

      // One self-looping state. Matching zero occurrences is handled by calculateNullability(),
      // not by any state here.
      m_firstPosition.set(assignedState);
      m_lastPosition.set(assignedState);
      followVector[assignedState].set(assignedState);
      compiler.associate(assignedState, nodeId, hash);

    } else if (this.m_maximum > INF_THRESHOLD) {
      // (a{3,})
      assignedState = compiler.getNextState();
      int lastState;
      compiler.associate(assignedState, nodeId, hash);

      m_firstPosition.set(assignedState);

      // Chains one state per required occurrence. For a{3,} the chain is s1→s2→s3, then s4 is
      // appended with a self-loop. Both s3 and s4 are last positions, making 4 states, which
      // equals minimum + 1 in getStateCount().
      for (int i = 1; i < m_minimum; i++) {
        lastState = compiler.getNextState();
        compiler.associate(lastState, nodeId, hash);
        followVector[assignedState].set(lastState);
        assignedState = lastState;
      }

      m_lastPosition.set(assignedState);
      lastState = compiler.getNextState();
      m_lastPosition.set(lastState);
      followVector[assignedState].set(lastState);
      followVector[lastState].set(lastState);
      compiler.associate(lastState, nodeId, hash);

    } else {
      // (a? | a{2,4} | a{0,3})
      assignedState = compiler.getNextState();
      compiler.associate(assignedState, nodeId, hash);

      m_firstPosition.set(assignedState);
      int i;

      // The required occurrences are chained first. None of these states is marked last, except
      // the final one when minimum equals maximum.
      for (i = 1; i < m_minimum; i++) {
        int lastState = compiler.getNextState();
        compiler.associate(lastState, nodeId, hash);
        followVector[assignedState].set(lastState);
        assignedState = lastState;
      }
      // Each optional occurrence marks the previous state as last before extending the chain. For
      // a{2,4} this gives s1→s2→s3→s4 with last positions {s2, s3, s4}, so 2 to 4 occurrences are
      // accepted.
      while (i < m_maximum) {
        int lastState = compiler.getNextState();
        compiler.associate(lastState, nodeId, hash);
        m_lastPosition.set(assignedState);
        followVector[assignedState].set(lastState);
        assignedState = lastState;
        i++;
      }
      m_lastPosition.set(assignedState);
    }
    
    if (m_element != null) {
      // register the declared element with the compiler
      compiler.associateElement(m_element);
    }
  }

  @Override
  public final Particle copy() {
    return new AtomicParticle(this);
  }

  @Override
  public final int getEffectiveTotalMinimum() {
    // An atomic particle has no children, so its effective totals are just its own bounds.
    return m_minimum;
  }

  @Override
  public final int getEffectiveTotalMaximum() {
    return m_maximum;
  }

  @Override
  public void validateRestriction(ValidationContext context, Particle particle, SchemaComponent component) throws ValidationException {
    // Accepts another atomic particle, or a singular container whose only child is atomic.
    // Anything else reports forbiddenDerivation and stops.
    switch (particle.getClassId()) {
      case AtomicParticle.CLASS:
        break;

      // All, sequence and choice containers are unwrapped only when singular. Otherwise they fall through
      // to the default error.
      case AllParticle.CLASS:
      case SequenceParticle.CLASS:
      case ChoiceParticle.CLASS:
        if (((ContainerParticle) particle).isSingular()) {
          // From here on the checks use the child's bounds, not the container's.
          particle = particle.getParticles()[0];
          // a singular container is only acceptable if its sole child is atomic
          if (particle.getClassId() != AtomicParticle.CLASS) {
            context.error(SchemaComponentConstraint.forbiddenDerivation(particle.toString(), this.toString()));
            return;
          }
          break;
        }

      default:
        context.error(SchemaComponentConstraint.forbiddenDerivation(particle.toString(), this.toString()));
        return;
    }

    AtomicParticle atomic = (AtomicParticle) particle;
    QName particleName = atomic.getName();

    // This particle's range must contain the other's. With this at {1,5}, the range {2,3} passes,
    // but {0,3} fails because 1 > 0.
    if ((m_minimum > particle.m_minimum) ||
            (m_maximum < particle.m_maximum)) {
      context.error(SchemaComponentConstraint.derivedOccurrenceRange(
              getName().toString(), particleName.toString(),
              m_minimum, m_maximum,
              particle.m_minimum, particle.m_maximum));
    }

    if (m_element != null) {
      m_element.validateRestriction(context, atomic.m_element);
    }
  }

  @Override
  public final Iterator<Particle> iterator() {
    return new AtomicIterator(this);
  }

  @Override
  public final boolean matches(QName name, ParticleState state) {
    // Names are compared by reference. Occurrences are counted only on a name match, so with a
    // maximum of 2 the third match raises the count to 3 and returns false.
    return (name == getName()) && (++state.m_occurrences <= m_maximum);
  }

  @Override
  protected final void profile(BitVector vector, BitVector exclude) {
    // The first sighting of an id goes into exclude, and any later sighting goes into vector.
    if (getName() != null) {
      // names seen a second time are recorded in vector
      int id = getName().getUniqueId();
      if (exclude.test(id)) {
        vector.set(id);
      } else {
        exclude.set(id);
      }
    }
  }

  @Override
  protected final Element find(QName name, Element exclude) {
    // Returns the element only when the name is the same instance and the element is not the
    // excluded one, and null otherwise.
    return (name == getName()) && (m_element != exclude) ? m_element : null;
  }

  @Override
  public final boolean find(Collection<Element> result, QName qname, SchemaComponent component) {
    assert result != null : "AtomicParticle::find(): result is null.";
    assert m_element != null : "AtomicParticle::find(): m_element is null.";
    // On a match the element is appended to result and true is returned. Both result and m_element
    // must be non-null.
    if (m_element.matches(qname, component)) {
      result.add(m_element);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean startsWith(Element exclude) {
    // True only when exclude is this particle's own element.
    return m_element == exclude;
  }

  public final AtomicParticle copy(Object cached) {
    // Copies the element through the cached argument and keeps the bounds. The particle must have
    // an element.
    return new AtomicParticle(getName(), m_element.copy(cached), getMinimum(), getMaximum());
  }

  public final QName getName() {
    return m_name;
  }

  @Override
  public final Element getElement() {
    return m_element;
  }

  @Override
  public String toString() {
    // A particle with no element and no local name, such as TERMINAL, prints as an empty string.
    if (m_element != null) {
      return m_element.toString();
    } else if ((getName() != null) && (getName().getLocalName() != null)) {
      return getName().toString();
    } else {
      return "";
    }
  }

  @Override
  public boolean calculateNullability() {
    // The particle is nullable exactly when its minimum is zero. compile() never adds an empty
    // path itself.
    return (getMinimum() == 0);
  }

  @Override
  public Particle[] getParticles() {
    // A later call writes into the same slot, and every caller holds that same array.
    m_particles[0] = this;
    return m_particles;
  }

  /**
   * Yields the wrapped particle once. m_isFirst becomes true after the first next(), and later
   * calls return null instead of throwing.
   */
  private static final class AtomicIterator implements Iterator {
    private Particle m_atomic;
    private boolean m_isFirst;

    private AtomicIterator(Particle atomic) {
      m_atomic = atomic;
      m_isFirst = false;
    }

    public final boolean hasNext() {
      return !m_isFirst;
    }

    public final Object next() {
      Object next = !m_isFirst ? m_atomic : null;
      m_isFirst = true;
      return next;
    }

    public final void remove() {
      // Removal is ignored, so iterating never changes the particle.
      return; // do nothing;
    }
  }
}
