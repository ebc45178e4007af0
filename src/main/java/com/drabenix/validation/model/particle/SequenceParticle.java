package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.ParticleCompiler;
import com.drabenix.xml.io.OutputSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A container particle whose children must appear in order, written as '(' particle-0 ',' particle-1 ... ',' particle-n ')' and rendered as an "xs:sequence". */
public class SequenceParticle extends ContainerParticle {
	/** Class identifier of sequence particles. */
	public static final int CLASS = 4;

	private int m_last;/*one past the index of the last non-nullable particle, or 0 if all particles are nullable*/

	private static final CharArrayReference SEQUENCE_ATTRIBUTE = new CharString("sequence");

	/** Constructs the SequenceParticle. */
	public SequenceParticle() { super(); }

	/** Writes a sample of every particle in order, repeated the minimum number of times but at least once. @param o OutputSequence on which to write the results. @param p SampleParameters for this particle. */
	public void sample(final OutputSequence o, final SampleParameters p) throws TLException { for (int i = Math.max(getMinimum(),1); i-- > 0;) { for (int j = 0; j < m_count; j++) { m_particles[j].sample(o,p); }} }

	/** Sequence list subclass specialization wraps all of the named Particle.toXML's together in an "xs:sequence" definition. */
	public int toXML(final QNameTable t,final OutputSequence xml,final int indentLevel,final int contextID,int spot) throws TLException { xml.storeElement(spot,KeywordTable.XS_PREFIX,t.get(KeywordTable.SCHEMA_URI,SEQUENCE_ATTRIBUTE),indentLevel,null,false); for (int i = 0; i < m_count; i++) { spot = m_particles[i].toXML(t,xml,indentLevel + 1,contextID,spot); }/*each direct child that is an AtomicParticle must have its complex type rendered here*/for (int i = 0; i < m_count; i++) { if (m_particles[i] instanceof AtomicParticle) { spot = ((AtomicParticle)m_particles[i]).renderComplexType(t,xml,indentLevel + 1,contextID,spot); }}/*end tag*/spot++; return spot; }
	/** Getter for the identifier related to this particle type. @return the SequenceParticle.CLASS integer. */
	public final int getClassId() { return SequenceParticle.CLASS; }
	/** Builds the follow position data via the superclass and then links the children as a sequence. A single occurrence is linked as a plain sequence; an optional unbounded sequence loops its last positions back to its first positions; otherwise the children are recompiled for every occurrence up to the maximum, or once more with a loop when the maximum is unbounded. Afterwards m_last is set past the last non-nullable particle. @param c ParticleCompiler which provides the follow data structures. */
	public void compile(final ParticleCompiler c) { super.compile(c); final BitVector[] fp = c.getFollow(); if (m_maximum == 1) { /*typical case*/ compileSequence(fp,m_firstPosition,m_lastPosition); }else if (m_minimum == 0 && m_maximum > INF_THRESHOLD) { /*unlimited, but not mandatory*/
		// rp is the same object as m_firstPosition, not a snapshot, so it holds the first
		// positions written by compileSequence.
		final BitVector rp = m_firstPosition;
		compileSequence(fp,m_firstPosition,m_lastPosition);
		final BitVector.Iterator it = m_lastPosition.iterator();
		// The iterator ends at the first value not above zero, so state 0 never gains follow
		// positions here.
		for (int j = it.next(); j > 0; j = it.next()) { fp[j].unionLocal(rp); } /*loop the last positions back to the first positions*/
	}else {
		final BitVector fpSeq = new BitVector(c.getStateCount());
		final BitVector lpSeq = new BitVector(c.getStateCount());
		compileSequence(fp,fpSeq,lpSeq);
		m_firstPosition.assume(fpSeq);
		m_lastPosition.assume(lpSeq);
		int j = 1;
		// j starts at 1 because the first occurrence is already compiled. With m_minimum 3,
		// occurrences 2 and 3 are built here, each linked from the previous one's last positions
		// in lpSeq.
		for (; j < m_minimum; j++) {/*make all the mandatory occurrences, connecting each to the previous one*/
			fpSeq.clear();/*clear the vectors shared between iterations*/
			m_lastPosition.clear();
			for (int i = 0; i < m_count; i++) { /*recompile the children*/
				final Particle p = m_particles[i];
				// Positions are cleared so each recompiled copy's vectors hold only that
				// occurrence.
				p.getFirstPosition().clear();
				p.getLastPosition().clear();
				p.compile(c);
			}
			compileSequence(fp,fpSeq,m_lastPosition);
			final BitVector.Iterator it = lpSeq.iterator();
			for (int k = it.next(); k > 0; k = it.next()) { fp[k].unionLocal(fpSeq); } /*last positions reach sets of first positions*/
			// This occurrence's last positions become the link source for the next one.
			lpSeq.assume(m_lastPosition);
		}
		if (m_maximum <= INF_THRESHOLD) {/*if maximum expansion is a reasonable size*/
			// lp gathers the last positions of every occurrence from the minimum onward, since any
			// of them may end the sequence. For minimum 2 and maximum 3 it is last(2) ∪ last(3).
			final BitVector lp = m_lastPosition.shadow();
			lp.assume(lpSeq);
			// j continues from the mandatory loop. With a minimum of 0 or 1 it is still 1.
			for (/*resume previous iteration*/; j < m_maximum; j++) { /*make the optional occurrences*/
				fpSeq.clear();
				m_lastPosition.clear();
				for (int i = 0; i < m_count; i++) { /*recompile the children*/
					final Particle p = m_particles[i];
					p.getFirstPosition().clear();
					p.getLastPosition().clear();
					p.compile(c);
				}
				compileSequence(fp,fpSeq,m_lastPosition);
				final BitVector.Iterator it = lpSeq.iterator();
				for (int k = it.next(); k > 0; k = it.next()) { fp[k].unionLocal(fpSeq); } /*last positions reach sets of first positions*/
				lpSeq.assume(m_lastPosition);
				lp.unionLocal(lpSeq);
			}
			m_lastPosition.assume(lp);
		}else { /*don't bother duplicating the entire sequence for high counts*/
			for (int i = 0; i < m_count; i++) { /*recompile the children*/
				final Particle p = m_particles[i];
				p.getFirstPosition().clear();
				p.getLastPosition().clear();
				p.compile(c);
			}
			compileSequence(fp,fpSeq,m_lastPosition);
			final BitVector.Iterator it = lpSeq.iterator();
			for (int k = it.next(); k > 0; k = it.next()) { fp[k].unionLocal(fpSeq); } /*last positions reach sets of first positions*/
			final BitVector.Iterator lt = m_lastPosition.iterator();
			for (int k = lt.next(); k > 0; k = lt.next()) { fp[k].unionLocal(fpSeq); } /*last positions loop back to the first positions*/
			// The last mandatory occurrence stays a possible end, since the looping copy may be
			// skipped.
			m_lastPosition.unionLocal(lpSeq);
		}
	}
	// isComplete and matches compare the sequence position against m_last. It is 0 when every
	// child is nullable.
	m_last = m_count;/*cull the nullable right end of the sequence for validation*/
	while (m_last > 0 && (m_particles[m_last - 1]).isNullable()) { m_last--; }
}
	/** Instantiate as a Self-type. @return the instantiated SequenceParticle copy. */
	public final Particle copy() { final SequenceParticle p = new SequenceParticle(); p.assume(this); return p; }

	/** Calculate the effective minimum with sequence logic. @return the sum of the children's minimums times the sequence minimum, or 0 if the sequence is optional. */
	public int getEffectiveTotalMinimum() { if (m_minimum != 0) { int min = 0; for (int i = 0; i < m_count; i++) { min += m_particles[i].getEffectiveTotalMinimum(); }return min * m_minimum; }else { return 0; }}
	/** Calculate the effective maximum within a sequence stopping at the unbounded level. @return the sum of the children's maximums times the sequence maximum, or the unbounded value. */
	public final int getEffectiveTotalMaximum() { if (m_maximum < INF_THRESHOLD) { int max = 0; for (int i = 0; i < m_count; i++) { int scan = m_particles[i].getEffectiveTotalMaximum(); if (scan > INF_THRESHOLD) { return Integer.MAX_VALUE; }else { max += scan; }}return max * m_maximum; }else { return m_maximum; }}

	/** Evaluate that a given particle logically represents a valid restriction of this particle. @param c ValidationContext from the overall validation process and for error reporting and validation control. @param p the particle to check as a restriction. @param sc the schema component being checked. @throws ValidationException if the required constraints for this case cannot be met. */
	public void validateRestriction(final ValidationContext c,final Particle p,final SchemaComponent sc) throws ValidationException { switch (p.getClassId()) {
		case AtomicParticle.CLASS : { /*check to see if the given single particle "p" can be restrained by this sequence particle*/
			final AtomicParticle ap = (AtomicParticle)p;
			// An atomic particle occurs exactly once, so this sequence's range must include 1.
			if (m_minimum > 1 || m_maximum < 1) {
				c.error(SchemaComponentConstraint.recurseAsIfGroup(SchemaComponentConstraint.recurseOccurrenceRange(ap.toString(),1,1,toString(),m_minimum,m_maximum),ap.getName().toString()));
			}
			if (m_count == 1) { /*delegate to the single inner particle*/
				try { m_particles[0].validateRestriction(c,ap,sc); }
				catch (ValidationException stressed) { c.error(SchemaComponentConstraint.recurseAsIfGroup(stressed,ap.getName().toString())); } /*other exceptions propagate*/
			}else { /*the sequence has a higher number of particles*/
				// With exceptions forced, a failing child throws instead of reporting, so each try
				// can be tested by catching it. The previous setting is returned and restored
				// below.
				final boolean forced = c.forceExceptions(true); /*suppress errors while searching*/
				int i = -1;
				int m = 0;
				// The search stops at the first mandatory particle that fails. For (a?, b, c?)
				// restricted by b, a is passed over, b matches and c? is skipped, leaving i = 1.
				// For (b, d) the match on b is dropped because d is mandatory, and d must then
				// match p itself.
				while (m < m_count) { /*find a particle that validates p and is followed only by nullable particles*/
					final Particle q = m_particles[m];
					// Nullability here comes from the effective total minimum, not from
					// isNullable.
					final boolean nullable = q.getEffectiveTotalMinimum() == 0; /*a nullable particle may fail without stopping the search*/
					try { q.validateRestriction(c,p,sc); i = m; }catch (ValidationException ve) { if (!nullable) { break; } }
					if (i == m) { /*skip the nullable particles after the match*/
						do { m++; } while (m < m_count && m_particles[m].getEffectiveTotalMinimum() == 0);
						if (m < m_count) { i = -1; } /*a mandatory particle follows, keep searching from it*/
					}else { m++; }
				}
				c.forceExceptions(forced); /*restore error reporting*/
				if (i < 0) { c.error(SchemaComponentConstraint.recurseAsIfGroup(SchemaComponentConstraint.recurseNoMapping(ap.toString()),ap.getName().toString())); } /*no match at all*/
			}
		}break;
		case SequenceParticle.CLASS : { /*sequence restricting a sequence*/
			// Two sequences that can hold nothing are accepted without any mapping.
			if (getEffectiveTotalMaximum() <= 0 && p.getEffectiveTotalMaximum() <= 0) {
				return; /*both are empty*/
			}
			final boolean forced = c.forceExceptions(true);/*suppress errors while matching*/
			// Nested sequences occurring exactly once are flattened, so ((a,b),c) is compared as
			// (a,b,c).
			final List al = ((SequenceParticle)p).particles();/*particles of the restriction*/
			final int alSize = al.size();
			final List pl = particles();/*particles of this sequence*/
			final int plSize = pl.size();
			boolean held = false; /*the current particle of this sequence already matched a previous restriction particle*/
			boolean match = false;
			int r = 0; /*position in this sequence*/
			int e = 0; /*position in the restriction*/
			int g = 0; /*length of the current run of matches*/
			/*work along both lists in a single forward motion, mapping each restriction particle onto a particle of this sequence*/
			while (e < alSize) {
				final Particle scope = (Particle)al.get(e);
				match = false;
				// r is not advanced on a match, so one particle of this sequence may take several
				// consecutive restriction particles. held records that it has already taken one.
				while (!match && r < plSize) {
					final Particle res = (Particle)pl.get(r);
					try { res.validateRestriction(c,scope,sc); match = true; g++; }catch (ValidationException ve) { g = 0; }
					if (!match) {
						// A mandatory particle that fails counts as an error only if it matched
						// nothing earlier. held is cleared whenever r moves on.
						if (!held && res.getEffectiveTotalMinimum() > 0) { /*a mandatory particle was skipped*/
							// Forced exceptions are switched off just for this report so it is
							// recorded rather than thrown, then suppression resumes.
							c.forceExceptions(forced);
							c.error(SchemaComponentConstraint.recurseNoMapping(res.toString()));
							c.forceExceptions(true);
						}
						r++;
						held = false;
					}else { held = true; }
				}
				// e is not advanced here, so the restriction particle that found no mapping is
				// reported by the loop below.
				if (r == plSize) { break; } /*this sequence is exhausted*/
				e++;
			}
			c.forceExceptions(forced);
			// A match at loop exit means the last restriction particle used particle r, so r is
			// not checked again as a leftover.
			if (match) { r++; }
			for (; r < plSize; r++) { /*the remaining particles of this sequence must be optional or map onto repeated restriction particles*/
				final Particle atom = (Particle)pl.get(r);
				boolean found = false;
				if (g > 1) {/*deal with repeated particles*/
					for (int k = 1; k < g; k++) {
						// d points g - 1 places before e. For e = 5 and g = 3 the first try is
						// index 3, and each failure lowers g, moving d one place later.
						final int d = e - g + 1;
						final boolean forcing = c.forceExceptions(true);
						try { atom.validateRestriction(c,(Particle)al.get(d),sc); found = true; break; }catch (ValidationException ve) { g--; }finally { c.forceExceptions(forcing); }
					}
				}
				if (!found && atom.getEffectiveTotalMinimum() > 0) { c.error(SchemaComponentConstraint.recurseNoMapping(atom.toString())); }
			}
			for (; e < alSize; e++) { /*restriction particles left without a mapping*/
				c.error(SchemaComponentConstraint.recurseNoMapping(((Particle)al.get(e)).toString()));
			}
			// The test uses the declared bounds while the message reports effective totals.
			if (p.getMinimum() < m_minimum || p.getMaximum() > m_maximum) { /*the top-level bounds are not within this sequence's range*/
				c.error(SchemaComponentConstraint.recurseOccurrenceRange(p.toString(),p.getEffectiveTotalMinimum(),p.getEffectiveTotalMaximum(),toString(),m_minimum,m_maximum)); }
		}break;
		default : {
			// Any other kind of particle is reported as a forbidden derivation.
			c.error(SchemaComponentConstraint.forbiddenDerivation(p.toString(),toString()));
	}}}

	/** Matches a name against the particles of this sequence, starting at the current position of the parse state and moving over nullable particles that don't match. @param q triggering name. @param stack state of the parse. @return true iff we have a match on this name, right here. */
	public final boolean matches(final QName q,final ParticleState stack) {
		assert (stack != null) : "SequenceParticle::matches(): particleState is null.";
		boolean hit = false;
		while (stack.m_occurrences < m_maximum) { /*verify the maximum*/
			// Passing the last child wraps to the first child for another occurrence. A sequence
			// with no children returns here rather than index an empty array.
			if (stack.m_sequenceCount >= m_count) { /*retry that sequence*/
				stack.m_sequenceCount = 0;
				if (m_count == 0) { return hit; }
			}
			final Particle p = m_particles[stack.m_sequenceCount];
			// yep is true only at index m_last - 1, and it is passed to both scope and unscope.
			final boolean yep = stack.m_sequenceCount + 1 == m_last; /*this is the last mandatory particle*/
			if (!stack.scope(p,yep) || !p.matches(q,stack) || (stack.getCurrentScope() == null && !yep && p.isEmpty())) { /*p tries to match on its own*/
				stack.unscope(yep);
				// A failing mandatory particle ends the search with no match.
				if (!p.isNullable()) { break; } /*only a nullable particle may be passed over*/
			}else{ hit = true; break; }/*got one!*/
		}
		return hit;
	}
	/** Determine from within this sequence if the last mandatory particle is still ahead. @param stack the current state of this parse. @return is there still more elements to look for? */
	public boolean isComplete(final ParticleState stack) { return stack.m_sequenceCount < m_last; }
	/** Format as a list. @return the fields separated by ','. */
	public String toString() { final StringBuffer sb = new StringBuffer(); sb.append('('); for (int i = 0; i < m_count; i++) { sb.append(m_particles[i]); if (i + 1 < m_count) { sb.append(','); }} sb.append(')'); return sb.toString(); }

	/** Flattens the member particles, expanding nested sequences that occur exactly once. @return all the member particles. */
	private List<Particle> particles() { final ArrayList<Particle> al = new ArrayList<Particle>(); particles(al); return al; }
	/** Adds the member particles to the collection, expanding nested sequences that occur exactly once. */
	private void particles(final Collection<Particle> c) { for (int k = 0; k < m_count; k++) { final Particle p = m_particles[k]; if (p.getClassId() != SequenceParticle.CLASS || p.getMinimum() != 1 || p.getMaximum() != 1) { c.add(p); }else { ((SequenceParticle)p).particles(c); }}}

	/** Links the particles of this sequence: each particle's last positions are followed by the next particle's first positions. @param fp follow positions indexed by state. @param first receives the first positions of the sequence. @param last receives the last positions of the sequence. */
	private void compileSequence(final BitVector[] fp,final BitVector first,final BitVector last) { BitVector ff = null; BitVector fl = null; if ((m_particles[0] != null) && (m_particles[0].getMaximum() > 0)) { ff = (m_particles[0].getFirstPosition()).copy(); fl = (m_particles[0].getLastPosition()).copy(); }else if (m_particles[0] != null) { ff = (m_particles[0].getFirstPosition()).copy(); ff.clear(); fl = (m_particles[0].getLastPosition()).copy(); fl.clear(); } /*seed the first and last positions from the first particle*/
		// Once a mandatory particle is passed, later first positions no longer join the sequence's
		// first positions.
		boolean l = true; /*all particles so far are nullable*/
		for (int i = 1; i < m_count; i++) {
			final Particle q = m_particles[i - 1]; /*this is the back member of the pair*/
			final Particle p = m_particles[i]; /*this is the current subject*/
			assert (q != null) : "SequenceParticle::compileSequence(): left is null.";
			assert (p != null) : "SequenceParticle::compileSequence(): right is null.";
			final BitVector fq = p.getFirstPosition();
			assert (fq != null) : "SequenceParticle::compileSequence(): rightFirst is null.";
			if (l && q.isNullable()) {
				assert (ff != null);
				ff.unionLocal(fq); /*right first joins left first while everything before it is nullable*/
			}else {l = false; } /*no more skipping with first positions*/
			assert (fl != null);
			final BitVector.Iterator it = fl.iterator();
			// For (a, b?, c), last(a) reaches first(b). Then fl keeps last(a) with last(b) because
			// b is nullable, so a can also be followed by first(c).
			for (int j = it.next(); j > 0; j = it.next()) { fp[j].unionLocal(fq); } /*follow(last[i - 1]) includes first[i]*/
			if (p.isNullable()) {
				fl.unionLocal(p.getLastPosition()); /*a nullable particle keeps the earlier last positions*/
			}else {
				fl.assume(p.getLastPosition());/*otherwise only its own last positions remain*/
			}
		}
		// When the first particle is null, first is left as it was.
		if (ff != null) {
			first.assume(ff);
		}
		last.clear();
		// For (a, b?, c?), last becomes last(c) ∪ last(b) ∪ last(a). The walk stops at the first
		// mandatory particle from the right.
		for (int i = m_count - 1; i >= 0; i--) { /*last positions from the end back to the first non-nullable particle*/
			final Particle p = m_particles[i];
			last.unionLocal(p.getLastPosition());
			if (!p.isNullable()) { break; }
		}
	}

	/** The sequence is nullable if its minimum is zero or none of its particles is mandatory. @return if there are no certain Particles in any valid match. */
	public boolean calculateNullability() { if (getMinimum() != 0) { for (int i = 0; i < m_count; i++) { if (!m_particles[i].isNullable()) { return false; }}} return true; }
}
