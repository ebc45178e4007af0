package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;
import com.drabenix.xml.io.OutputSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * A ChoiceParticle corresponds to the OccurrenceDescriptor case of the CHOICE.
 *
 * A ChoiceParticle is used to aggregate components and contains a sequence of
 * its children Particles. A particle is optional if it has a zero
 * minimum. A ChoiceParticle is replicated if it has a maximum greater than one.
 */
public class ChoiceParticle extends ContainerParticle {
	/**
	 * The class id for a ChoiceParticle.
	 */
	public static final int CLASS = 5;

	/**
	 * The uniqueness collection of unique particle names.
	 */
	private final BitVector m_included = new BitVector();

	/**
	 * The uniqueness collection of any particles.
	 */
	private List<Particle>  m_any;

	/**
	 * The resolved flag for recursive resolution checking.
	 */
	private boolean m_isResolved;

	/**
	 * The uniqueness collection of particle ambiguities.
	 */
	private Stack<Element> m_ambiguityStack;

	/**
	 * {@inheritDoc}
	 */
	public void sample(OutputSequence sequence, SampleParameters parameters) throws TLException {
		// Sample choice as all required.
		int min = Math.max(1, getMinimum());
		int count = getCount();
		Particle[] particles = getParticles();
		// One child is sampled per required occurrence, round-robin. A minimum of 3 over two
		// children samples the first, second and first again; a choice with no children writes
		// nothing.
		for(int i = 0, j = 0; i < min; i ++) {
			if(count > 0 ) {
				particles[j].sample(sequence, parameters);
				j++;
				j %= count;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getClassId() {
		return CLASS;
	}

	/**
	 * {@inheritDoc}
	 */
	public void compile(ParticleCompiler compiler) {
		// Children are compiled, and those with maximum zero are trimmed, before positions are
		// collected here, so m_count counts only children that can occur.
		super.compile(compiler);

		BitVector[] follow = compiler.getFollow();
		// A single occurrence adds no follow edges; the choice's first and last positions are the
		// unions of its children's.
		if(m_maximum == 1) {
			//
			//                    +-----------...  ...-----------+
			//                    |                              |
			//               +--> P1 --+                         |
			//               |         |                         ^
			//               |         V                         |
			//         ------*-->  P2 --+---------------------->  Pm -------->
			//               |         |                         ^
			//               |         V                         |
			//               +-->  Pn --+--->...  ...--->  Pi -----+
			//
			// The first and last positions are the union of every child's.
			for(int i = 0; i < m_count; i++) {
				m_firstPosition.unionLocal(m_particles[i].getFirstPosition());
				m_lastPosition.unionLocal(m_particles[i].getLastPosition());
			}
		}
		else if(m_minimum == 0 && m_maximum > INF_THRESHOLD) {
			for(int i = 0; i < m_count; i++) {
				m_firstPosition.unionLocal(m_particles[i].getFirstPosition());
				m_lastPosition.unionLocal(m_particles[i].getLastPosition());
			}
			BitVector.Iterator iterator = m_lastPosition.iterator();
			int position = iterator.next();
			while(position > 0) {
				follow[position].unionLocal(m_firstPosition);
				position = iterator.next();
			}
		}
		else {
			//
			// x = (Pn|Pm)
			//                    +-----------...  ...-----------+
			//                    |                              |
			//               +--> P1 --+                         |
			//               |         |                         ^
			//               |         V                         |
			//         ------*-->  P2 --+---------------------->  Pm -------->
			//               |         |                         ^
			//               |         V                         |
			//               +-->  Pn --+--->...  ...--->  Pi -----+
			//
			int size = compiler.getStateCount();
			// Both vectors are sized to the compiler's state count so every position index fits.
			// last holds the first positions of the copy being built, and latest holds the last
			// positions of the copy before it.
			BitVector last = new BitVector(size);
			BitVector latest = new BitVector(size);
			// C:
			// We mark every particle first positions as it's first positions.
			// We also mark every particle's latest position as it's latest.
			for(int i = 0; i < m_count; i++) {
				Particle child = m_particles[i];
				last.unionLocal(child.getFirstPosition());
				latest.unionLocal(child.getLastPosition());
			}
			// Store the first.
			m_firstPosition.assume(last);

			// Replicate minimum.
			int i = 1;
			// Copy one was compiled by super.compile, so counting starts at 1. Each further
			// required occurrence clears and recompiles every child so that their first and last
			// vectors describe the next copy. It then links every last position of the previous
			// copy to every first position of this one. For example, minimum 2 and maximum 3 run
			// this loop once (copy 2) and the optional loop once (copy 3).
			for(; i < m_minimum; i++) {
				last.clear();
				m_lastPosition.clear();
				for(int j = 0; j < m_count; j++) {
					Particle child = m_particles[j];
					child.getFirstPosition().clear();
					child.getLastPosition().clear();
					child.compile(compiler);
					last.unionLocal(child.getFirstPosition());
					m_lastPosition.unionLocal(child.getLastPosition());
				}
				// Cross product.
				BitVector.Iterator iterator = latest.iterator();
				int position = iterator.next();
				while(position > 0) {
					BitVector children = follow[position];
					children.unionLocal(last);
					position = iterator.next();
				}
				latest.assume(m_lastPosition);
			}
			if(m_maximum <= INF_THRESHOLD) {
				// Optionalize subsequent replications.
				BitVector cache = m_lastPosition.shadow();
				cache.assume(latest);
				for(; i < m_maximum; i++) {
					last.clear();
					m_lastPosition.clear();
					for(int j = 0; j < m_count; j++) {
						Particle child = m_particles[j];
						child.getFirstPosition().clear();
						child.getLastPosition().clear();
						child.compile(compiler);
						last.unionLocal(child.getFirstPosition());
						m_lastPosition.unionLocal(child.getLastPosition());
					}
					// Cross product.
					BitVector.Iterator iterator = latest.iterator();
					int position = iterator.next();
					while(position > 0) {
						BitVector children = follow[position];
						children.unionLocal(last);
						position = iterator.next();
					}
					latest.assume(m_lastPosition);
					cache.unionLocal(latest);
				}
				// After the loop m_lastPosition holds only the final copy, so it is replaced by
				// every copy where the choice may end.
				m_lastPosition.assume(cache);
			}
			else {
				// Optionalize infinite replication.
				last.clear();
				for(int j = 0; j < m_count; j++) {
					Particle child = m_particles[j];
					child.getFirstPosition().clear();
					child.getLastPosition().clear();
					child.compile(compiler);
					last.unionLocal(child.getFirstPosition());
					m_lastPosition.unionLocal(child.getLastPosition());
				}
				// Cross product optional.
				BitVector.Iterator iterator = latest.iterator();
				int position = iterator.next();
				while(position > 0) {
					BitVector children = follow[position];
					children.unionLocal(last);
					position = iterator.next();
				}
				// Cross product infinite.
				iterator = m_lastPosition.iterator();
				position = iterator.next();
				while(position > 0) {
					BitVector children = follow[position];
					children.unionLocal(last);
					position = iterator.next();
				}
				// Unioning the optional last for replicated ones.
				m_lastPosition.unionLocal(latest);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final Particle copy() {
		ChoiceParticle particle = new ChoiceParticle();
		// assume copies child references, so the copy shares its children with this particle.
		particle.assume(this);
		return particle;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getEffectiveTotalMinimum() {
		// The smallest child satisfies a choice, so the result is that child's minimum times this
		// minimum. Children minima 2 and 1 with minimum 3 give 3.
		if(m_minimum == 0) {
			return 0;
		}
		int minimum = Integer.MAX_VALUE;
		for(int i = 0; i < m_count; i++) {
			int child = m_particles[i].getEffectiveTotalMinimum();
			if(child < minimum) {
				minimum = child;
			}
		}
		return (minimum * m_minimum);
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getEffectiveTotalMaximum() {
		// A maximum above INF_THRESHOLD is returned as is and stands for unbounded.
		if(m_maximum > INF_THRESHOLD) {
			return m_maximum;
		}

		int maximum = 0;
		for(int i = 0; i < m_count; i++) {
			int child = m_particles[i].getEffectiveTotalMaximum();
			if(child > INF_THRESHOLD) {
				// Stop here because the total computed here defaults
				// to a limit of Integer.MAX_VALUE without overflowing.
				return Integer.MAX_VALUE;
			}
			if(child > maximum) {
				maximum = child;
			}
		}
		// The largest child maximum times this maximum: children 2 and 5 with maximum 3 give 15.
		return (maximum * m_maximum);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean calculateNullability() {
		// Nullable when the choice may be absent or when any single child may match empty content.
		if(getMinimum() == 0) {
			return true;
		}
		for(int i = 0; i < m_count; i++) {
			if(m_particles[i].isNullable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void validateRestriction( ValidationContext  validationContext,
		                             Particle           particle ,
		                             SchemaComponent    owner
		                           ) throws ValidationException {

		// AtomicParticle.CLASS is cast to AtomicParticle and SequenceParticle.CLASS to SequenceParticle below.
		switch(particle.getClassId()) {
			case AtomicParticle.CLASS: {
				//  {Particle:choice}
				//  - There MUST be an m of the particles in {Particle:choice}’s
				//    {Particle:particles}, such that each of those Particles is a
				//    ‘valid restriction’ of the ELEMENT as defined in
				//    Particle Valid (Restriction) (§3.9.6).
				AtomicParticle inner = (AtomicParticle)particle;
				int innerMaximum = inner.m_maximum;
				int innerMinimum = inner.m_minimum;
				// The base choice's occurrence range must cover the derived range.
				if(m_minimum > innerMinimum || m_maximum < innerMaximum) {
					validationContext.error(
						SchemaComponentConstraint.recurseAsIfGroup(
							SchemaComponentConstraint.recurseLaxOccurrenceSubset(
								m_minimum, m_maximum, innerMinimum, innerMaximum
							),
							inner.getName().toString()
						)
					);
				}
				boolean forced = false;
				boolean matched = false;
				ValidationException cause = null;
				for(int i = 0; i < m_count; i++ ) {
					try {
						// forceExceptions(true) makes child checks throw so each attempt can be
						// caught; its return value is restored in finally.
						forced = validationContext.forceExceptions(true);
						// Check against particle.
						m_particles[i].
							validateRestriction(validationContext, particle, owner);
						matched = true;
					}
					catch(ValidationException exception) {
						// A failure against a required base child is kept as the cause and the
						// next child is still tried; failures against optional children are passed over.
						if(m_particles[i].getEffectiveTotalMinimum() > 0) {
							cause = exception;
						}
					}
					finally {
						validationContext.forceExceptions(forced);
					}
				}
				if(!matched) {
					validationContext.error(
						SchemaComponentConstraint.recurseAsIfGroup(
							cause,
							toString()
						)
					);
				}
				break;
			}
			case SequenceParticle.CLASS: {
				// Every particle of the sequence must be mapped by one of the
				// choice's particles.
				SequenceParticle inner = (SequenceParticle)particle;
				// A sequence of n children, each once per occurrence, contributes n per
				// occurrence. For example, minimum 1 and maximum 2 over 3 children give the range
				// 3..6.
				int innerMinimum = inner.m_minimum * inner.m_count;
				int innerMaximum = inner.m_maximum <= INF_THRESHOLD ? inner.m_maximum * inner.m_count : Integer.MAX_VALUE;
				if(m_minimum > innerMinimum || m_maximum < innerMaximum) {
					validationContext.error(
						SchemaComponentConstraint.mapAndSumOccurrenceRange(
							m_minimum, m_maximum, innerMinimum, innerMaximum
						)
					);
				}
				BitVector matched = new BitVector();
				BitVector mapped = new BitVector();
				// Each derived child is mapped at most once, by the first base child that accepts
				// it, and is skipped for later base children.
				for(int i = 0; i < m_count; i++) {
					Particle child = m_particles[i];
					for(int j = 0; j < inner.m_count; j++) {
						if(!mapped.test(j)) {
							boolean forced = validationContext.forceExceptions(true);
							try {
								child.validateRestriction(validationContext, inner.m_particles[j], owner);
								matched.set(i);
								mapped.set(j);
							}
							catch(ValidationException exception) {
								// Not mapped by this particle.
							}
							finally {
								validationContext.forceExceptions(forced);
							}
						}
					}
				}
				for(int j = 0; j < inner.m_count; j++) {
					if(!mapped.test(j)) {
						validationContext.error(
							SchemaComponentConstraint.mapAndSumMapping(
								inner.m_particles[j].toString(),
								inner.toString(),
								owner.toString(),
								toString()
							)
						);
					}
				}
				break;
			}
			case com.drabenix.validation.model.particle.ChoiceParticle.CLASS: {
				//  {Particle:choice}
				//  - 2 There MUST be a distinct q of the particles in
				//      {Particle:choice}’s {Particle:particles},
				//          - such that each of those particles is a ‘valid restriction’
				//            of the corresponding r’th particle in derived type’s
				//            {Particle:choice}’s {Particle:particles} (if there is one),
				//          - such that
				//            R’s occurrence range is a valid restriction of B’s occurrence range.
				//          - such that the remaining particles have minOccurs=0.
				//
				ChoiceParticle inner = (ChoiceParticle)particle;
				int innerMaximum = inner.m_maximum;
				int innerMinimum = inner.m_minimum;
				if(m_minimum > innerMinimum || m_maximum < innerMaximum) {
					validationContext.error(
						SchemaComponentConstraint.recurseLaxOccurrenceSubset(
							m_minimum, m_maximum, innerMinimum, innerMaximum
						)
					);
				}
				// i walks derived children and j walks base children. When an optional base child
				// fails, i-- cancels the later i++, so the same derived child is tried against the
				// next base child while its failure waits in cache.
				int i = 0, j = 0;
				List<ValidationException> cache = new ArrayList<ValidationException>();
				int offset = -1;
				while(j < m_count && i < inner.m_count) {
					boolean cancelAfterMatch = false;
					try {
						cancelAfterMatch = validationContext.forceExceptions(true);
						// Check against particle.
						m_particles[j].
							validateRestriction(validationContext, inner.m_particles[i], owner);
						offset = i;
						// The derived child found its base child, so earlier failures of it no longer count.
						cache.clear();
					}
					catch(ValidationException exception) {
						if(m_particles[j].getEffectiveTotalMinimum() == 0) {
							// Optional particle: try the derived particle against the next base particle.
							cache.add(exception);
							i --;
							// When base children are exhausted, the cached failures are reported
							// and the derived child after the last match is left unmatched.
							if(j + 1 == m_count) {
								validationContext.forceExceptions(cancelAfterMatch);
								for(ValidationException ex : cache) {
									validationContext.error(ex);
								}
								cache.clear();
								i = offset;
							}
						}
						else {
							// A required base child that fails ends the walk; the previous
							// exception mode is restored before the errors are reported.
							validationContext.forceExceptions(cancelAfterMatch);
							validationContext.error(exception);
							validationContext.error(
								SchemaComponentConstraint.recurseLaxMapping(
									exception,
									m_particles[j].toString(),
									particle.toString(),
									toString()
								)
							);
							break;
						}
					}
					finally {
						validationContext.forceExceptions(cancelAfterMatch);
					}
					i++;
					j++;
				}
				// Derived children never reached have no base counterpart and are reported one by
				// one.
				if(i < inner.m_count) {
					for( ; i < inner.m_count; i++) {
						validationContext.error(
							SchemaComponentConstraint.recurseLaxDerivedExtra(
								inner.toString(),
								toString(),
								inner.m_particles[i].toString()
							)
						);
					}
				}
				break;
			}
			default:
				validationContext.error(SchemaComponentConstraint.forbiddenDerivation(particle.toString(), this.toString()));
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Particle resolve( ValidationContext    validationContext,
		                     NamedParticleResolver particleResolver,
		                     SubstitutionGroup    substitutionGroup,
		                     BitVector            blockVector
                           ) throws ValidationException {
		if(!m_isResolved) {
			// super.resolve replaces the children and drops those resolving to null, so the
			// ambiguity checks below see the final child list.
			Particle particle = super.resolve(validationContext, particleResolver, substitutionGroup, blockVector);
			m_isResolved  = true;

			// Reset.
			m_included.clear();
			for(int i = 0; i < m_count; i++) {
				checkAmbiguity(validationContext, m_particles[i]);
			}
			verifyAmbiguities(validationContext);
			checkWildcardAmbiguity(validationContext);

			return particle;
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean matches(QName name, ParticleState particleState) {
		assert particleState != null : "ChoiceParticle::matches(): particleState is null.";
		boolean retValue = false;

		// Once occurrences reach the maximum the choice accepts no more names. A child that does
		// not match is unscoped, so only the matching child's scope remains.
		if(particleState.m_occurrences < m_maximum) {
			for(int i = 0; i < m_count; i++) {
				Particle particle = m_particles[i];
				if(particleState.scope(particle, true) && particle.matches(name, particleState)) {
					return true;
				}
				particleState.unscope(true);
			}
		}
		return retValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// The result has the form (a|b|c), and an empty choice gives ().
		StringBuffer buffer = new StringBuffer();
		buffer.append('(');
		for(int i = 0; i < m_count; i++) {
			buffer.append(m_particles[i]);
			if(i + 1	< m_count ) {
				buffer.append('|');
			}
		}
		buffer.append(')');
		return buffer.toString();
	}

   /**
    * {@inheritDoc}
    */
   public int toXML(QNameTable qNameTable,
                    OutputSequence    outputSequence,
	                int childCount,
	                int level,
	                int seq) throws TLException {
	   throw new UnsupportedOperationException();
   }

	/**
	 * {@inheritDoc}
	 */
	public boolean startsWith(Element element) {
		// True as soon as any child can start with the element.
		boolean cancelAfterMatch = false;
		int i = 0;
		while(!cancelAfterMatch && i < m_count) {
			cancelAfterMatch = m_particles[i].startsWith(element);
			i++;
		}
		return cancelAfterMatch;
	}

	/**
	 * Performs unique particle attibution check to prohibit ambiguous contents.
	 *
	 * @param validationContext The validation context.
	 * @param particle The particle to load in the ambiguity stack.
	 * @throws ValidationException A validation error occured.
	 */
	private void checkAmbiguity(ValidationContext validationContext, Particle particle) throws ValidationException {
		assert particle != null : "ChoiceParticle::checkAmbiguity(): particle is null.";

		switch(particle.getClassId()) {
			case AtomicParticle.CLASS: {
				// A name id seen before is queued, and verifyAmbiguities later counts how many
				// children can start with it.
				int uid = ((AtomicParticle)particle).getName().getUniqueId();
				if(m_included.test(uid)) {
					// Check element defaults.
					pushAmbiguity(particle.getElement());
				}
				m_included.set(uid);
				break;
			}
			case SequenceParticle.CLASS : {
				SequenceParticle sequence = (SequenceParticle)particle;
				// Depth first.
				checkAmbiguity(validationContext, sequence.m_particles[0]);
				break;
			}
			case ChoiceParticle.CLASS: {
				ChoiceParticle choice = (ChoiceParticle)particle;
				// The nested choice's names are merged in, and any name already present is
				// reported at once.
				BitVector.Iterator iterator = choice.m_included.iterator();
				int position = iterator.next();
				while(position >= 0) {
					if(m_included.test(position)) {
						validationContext.error(SchemaComponentConstraint.uniqueParticleAttribution(validationContext.getNameTable().get(position).toString()));
					}
					m_included.set(position);
					position = iterator.next();
				}
				break;
			}
			// AnyParticle.CLASS is later cast to AnyParticle; wildcards are gathered for
			// checkWildcardAmbiguity.
			case AnyParticle.CLASS: {
				if(m_any == null) {
					m_any = new ArrayList<Particle>();
				}
				m_any.add(particle);
				break;
			}
		}
	}

	/**
	 * Performs wildcard uniqueness attribution recursively.
	 *
	 * @param validationContext The validation context.
	 * @throws ValidationException A validation error occured.
	 */
	private void checkWildcardAmbiguity (ValidationContext validationContext) throws ValidationException {
		if(m_any != null) {
			// Each wildcard is compared with the merge of those before it, and the first overlap
			// is reported once. The merged wildcard is then checked against every named child's
			// namespace.
			WildcardModel first = ((AnyParticle)m_any.get(0)).getWildcardModel();
			int anyCount = m_any.size();
			if(anyCount > 1) {
				for(int i = 1; i < anyCount; i++) {
					WildcardModel second = ((AnyParticle)m_any.get(i)).getWildcardModel();
					// Check.
					if(first.isSubset(second) || second.isSubset(first)) {
						validationContext.error(SchemaComponentConstraint.uniqueParticleAttribution(second.toString()));
						return;
					}
					first = first.merge(validationContext, second);
				}
			}
			QNameTable qNameTable = validationContext.getNameTable();
			BitVector.Iterator iterator = m_included.iterator();
			int position = iterator.next();
			while(position >= 0) {
				QName name = qNameTable.get(position);
				if(first.containsURI(name.getNamespaceURI())) {
					validationContext.error(SchemaComponentConstraint.uniqueParticleAttribution(name.toString()));
					return;
				}
				position = iterator.next();
			}
		}
	}

	/**
	 * Pushes a particle Element into the ambiguity stack.
	 * @param element The element occurence increasing ambiguity.
	 */
	private void pushAmbiguity(Element element) {
		assert element != null : "ChoiceParticle::pushAmbiguity(): element is null.";
		if(m_ambiguityStack == null) {
			m_ambiguityStack = new Stack<Element>();
		}
		m_ambiguityStack.push(element);
	}

	/**
	 * Compiles and issues error per ambiguous particle pushed in the ambiguity
	 * stack.
	 *
	 * @param validationContext The validation context to collect erro conditions.
	 * @throws ValidationException A validation error occured.
	 */
	private void verifyAmbiguities (ValidationContext validationContext) throws ValidationException {
		if(m_ambiguityStack != null) {
			while(!m_ambiguityStack.isEmpty()) {
				Element element = m_ambiguityStack.pop();
				// A name is reported only when more than one child can start with it.
				int count = 0;
				for(int i = 0; i < m_count; i++) {
					if(m_particles[i].startsWith(element)) {
						count ++;
					}
				}
				if(count > 1) {
					validationContext.error(SchemaComponentConstraint.uniqueParticleAttribution((element == null) ? "<null>" : element.getName().toString()));
				}
			}
		}
	}
}
