package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.model.ParticleCompiler;

import java.util.Collection;
import java.util.Iterator;

/**
 * A ContainerParticle corresponds aggregation of children Particles.
 *
 *
 * A ContainerParticle is an aggregation of Particles, used to define for this
 * case:
 * <pre>
 *   For {ChoiceParticle, SequenceParticle}
 *    For {local element, element reference}
 *        Particle.minOccurs = Particle.minOccurs & children.minOccurs
 *        Particle.maxOccurs = Particle.maxOccurs * children.maxOccurs
 * </pre>
 */
public abstract class ContainerParticle extends Particle implements Relaxed {

	/**
	 * The default initial size of the children Particles array.
	 */
	private static final int DEFAULT_INITIAL_SIZE = 4;

	/**
	 * The underlying array of children Particle objects.
	 */
	protected Particle[] m_particles;

	/**
	 * The current size for the Particle aggregation.
	 */
	protected int m_count;

	/**
	 * Constructs a ContainerParticle.
	 */
	protected ContainerParticle() {
		// Capacity starts at four children and doubles on demand in add.
		m_particles = new Particle[DEFAULT_INITIAL_SIZE];
		m_count = 0;
	}

	/**
	 * Constructs a copy ContainerParticle from another ContainerParticle.
	 * @param particle The particle to copy from.
	 */
	protected ContainerParticle(ContainerParticle particle) {
		super(particle);
		m_count = particle.m_count;
		// Unlike assume, this deep-copies each child through copy(), and the array is sized
		// exactly to the count.
		m_particles = new Particle[m_count];
		for(int i = 0; i < m_count; i++) {
			m_particles[i] = particle.m_particles[i].copy();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsAllParticle() {
		boolean retValue = false;
		int i = 0;
		while(!retValue && i < m_count) {
			retValue = m_particles[i].containsAllParticle();
			i++;
		}
		return retValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public Particle resolve( ValidationContext     validationContext,
				             NamedParticleResolver particleResolver,
				             SubstitutionGroup     substitutionGroup,
				             BitVector             blockVector
				            ) throws ValidationException {
		// Children are resolved once. A child resolving to null is removed by shifting the tail
		// left, and i-- revisits the same slot. Three children with a null middle one leave a
		// count of 2.
		if(!m_isResolved) {
			m_isResolved = true;
			for(int i = 0; i < m_count; i++) {
				m_particles[i] = m_particles[i].resolve(validationContext, particleResolver, substitutionGroup, blockVector);
				if(m_particles[i] == null) {
					// The count drops in the condition itself, so it also drops when the last
					// child is removed and nothing shifts.
					if(i < --m_count) {
						System.arraycopy(m_particles, i + 1, m_particles, i, m_count - i);
					}
					i --;
				}
			}
		}
		return this;
	}

	/**
	 * Returns the size of the grammar's state for this particle.
	 * It is required to relate each particle to an automaton
	 * state unganbigously for later NFA computation.
	 * @return The state size for this particle.
	 */
	public int getStateCount() {
		// The count matches the copies compile builds. Children with 2 and 3 states give 5;
		// maximum 3 gives 15; minimum 2 with an unbounded maximum gives 5 * (2 + 1) = 15; minimum
		// 0 with an unbounded maximum stays 5.
		int count = 0;
		for(int i = 0; i < m_count; i++) {
			count += m_particles[i].getStateCount();
		}
		if(m_maximum > 1 && m_maximum <= INF_THRESHOLD) {
			count *= m_maximum;
		}
		else if(m_minimum > 0) {
			count *= m_minimum + (m_maximum > INF_THRESHOLD ? 1 : 0);
		}

		return count;
	}

	/**
	 * Compiles the Particle tree for grammar production.
	 * <p>
	 * The compilation process consist in defining every positions that can
	 * be a start state or a transiting state into another one.
	 *
	 * <p>
	 * Member of the tree that are not supposed to be included into the
	 * grammar's definition are trimmed down during this step.
	 * @param compiler The compiler environnement holding all current values.
	 */
	public void compile(ParticleCompiler compiler) {
		// Trim particles that can never occur.
		for(int i = 0; i < m_count; i++) {
			if(m_particles[i].getMaximum() > 0) {
				m_particles[i].compile(compiler);
			}
			else {
				if(i < m_count - 1) {
					System.arraycopy(m_particles, i + 1, m_particles, i, m_count - i - 1);
				}
				i --;
				m_count --;
			}
		}

		super.compile(compiler);
	}

	/**
	 * {@inheritDoc}
	 */
	public final Iterator<Particle> iterator() {
		return new ContainerIterator();
	}

	/**
	 * {@inheritDoc}
	 */
	protected final void profile(BitVector firstPosition, BitVector lastPosition) {
		for(int i = 0; i < m_count; i++) {
			m_particles[i].profile(firstPosition, lastPosition);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected final Element find(QName name, Element parent) {
		for(int i = 0; i < m_count; i++) {
			Element element = m_particles[i].find(name, parent);
			if(element != null) {
				return element;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean find(Collection<Element> result, QName name, SchemaComponent context) {
		assert result != null : "ContainerParticle::find(): result is null.";
		boolean retValue = false;
		for(int i = 0; i < m_count; i++) {
			// The call comes before || so every child is searched, and result collects matches
			// from all of them even after a hit.
			retValue = m_particles[i].find(result, name, context) || retValue;
		}
		return retValue;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * The logic applied for container particles is the following:
	 * <br><li> All particles must share same emptiness
	 * <br><li> If empty, return true.
	 * <br><li> Compare first particle.
	 */
	public boolean isConsistentWith(Particle particle) {
		assert particle != null : "Particle::isConsistentWith(): particle is null.";

		// Super.
		boolean retValue = super.isConsistentWith(particle);

		if(retValue) {
			if(isEmpty()) {
				// All must be empty.
				retValue = particle.isEmpty();
			}
			else {
				// Only first children are compared, and an empty other container is
				// inconsistent.
				retValue = !particle.isEmpty() && m_particles[0].isConsistentWith(particle.getParticles()[0]);
			}
		}

		return retValue;
	}

	// Association methods: a component is added as the particle Element.associate makes of it,
	// a particle association adds the particle to the container.
	public final void associate(ValidationContext validationContext, SchemaComponent component) throws ValidationException {
		assert component != null : "ContainerParticle::associate(): schemaComponent is null.";
		assert (component.getClassId() == Element.CLASS || component.getClassId() == ElementRef.CLASS) : "ContainerParticle::associate(): unrecognized component.";
		add(validationContext, (component.getClassId() == ElementRef.CLASS)
			? ReferenceParticle.newAtomicReference(component.getName(), (ElementRef) component)
			: new AtomicParticle(component.getName(), (Element) component));
	}

	public final void associate(ValidationContext validationContext, Particle particle) throws ValidationException {
		// Default to add.
		add(validationContext, particle);
	}

	public final void name(QName name) {
		assert false : "Not implemented.";
	}

	/**
	 * Returns whether this container occurs exactly once and holds a single child.
	 * @return true if the container is singular.
	 */
	public final boolean isSingular() {
		// Such a container adds nothing beyond its one child's occurrence.
		return (m_minimum == 1 && m_maximum == 1 && m_count == 1);
	}


	/**
	 * Adds a particle to the container tail.
	 *
	 * @param validationContext The validation context.
	 * @param particle The particle to add.
	 * @throws ValidationException A validation exception occurred.
	 */
	public void add(ValidationContext validationContext, Particle particle) throws ValidationException {
		ensureCapacity();
		m_particles[m_count] = particle;
		m_count++;
	}

	/**
	 * Returns the count of children particles.
	 * @return The count of particles.
	 */
	public final int getCount() {
		return m_count;
	}

	/**
	 * Returns the children particles owned by container.
	 * @return The particle's list.
	 */
	public final Particle[] getParticles() {
		return m_particles;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isEmpty() {
		return (m_count == 0);
	}

	/**
	 * Ensure there is enough capacity in the children array for a new addition.
	 */
	private void ensureCapacity() {
		// The array grows when the next add would fill the last slot, so one slot always stays
		// free. Capacity doubles, from 4 to 8 to 16.
		if(m_count + 1 >= m_particles.length) {
			Particle[] array = m_particles;
			m_particles = new Particle[array.length << 1];
			System.arraycopy(array, 0, m_particles, 0, array.length);
		}
	}

	/**
	 * Assumes a ContainerParticle state from another to avoid instantiation.
	 * @param particle A container particle to copy children from.
	 */
	protected void assume(ContainerParticle particle) {
		// An array larger than the count is reused; only child references are copied, and slots
		// past the count are ignored.
		if(particle.m_count >= m_particles.length) {
			m_particles = new Particle[particle.m_count];
		}
		System.arraycopy(particle.m_particles, 0, m_particles, 0, particle.m_count);
		m_count = particle.m_count;
	}

	/**
	 * A simple iterator implementation.
	 *
	 */
	private class ContainerIterator implements Iterator<Particle> {

		/**
		 * The children index.
		 */
		private int m_index = 0;

		/**
		 * The child iterator at the current index.
		 */
		private Iterator<Particle>  m_iterator = null;

		/**
		 * Constructs an iterator over the children.
		 */
		public ContainerIterator() {
		}

		/**
		 * {@inheritDoc}
		 * @see java.util.Iterator#hasNext
		 */
		public boolean hasNext() {
			// Iteration yields what the children's own iterators yield, starting with the first
			// child whose iterator has elements.
			if(m_index < m_count && (m_iterator == null || !m_iterator.hasNext())) {
				m_iterator = m_particles[m_index].iterator();
				m_index++;
				while(m_index < m_count && !m_iterator.hasNext()) {
					m_iterator = m_particles[m_index].iterator();
					m_index++;
				}
			}
			return m_iterator != null && m_iterator.hasNext();
		}

		/**
		 * {@inheritDoc}
		 */

		public Particle next() {
			if(m_index < m_count && (m_iterator == null || !m_iterator.hasNext())) {
				m_iterator = m_particles[m_index].iterator();
				m_index++;
				while(m_index < m_count && !m_iterator.hasNext()) {
					m_iterator = m_particles[m_index].iterator();
					m_index++;
				}
			}
			return m_iterator.next();
		}

		/**
		 * {@inheritDoc}
		 * @see java.util.Iterator#remove
		 */
		public void remove() {
			// Removal is unsupported and is signalled only by an assertion.
			assert false : "ContainerIterator::remove(): unsupported.";
		}
	}
}
