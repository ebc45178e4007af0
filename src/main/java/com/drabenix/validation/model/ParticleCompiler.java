/*
 * Turns a particle tree into a deterministic automaton by the position (follow-set) method. The
 * constructor appends a terminal particle after the tree, and root.compile(this) calls back
 * getNextState, associate, associateWildcard, add and associateElement to number positions, record
 * each position's name or wildcard index with its parent particle, and fill the follow sets.
 * testAmbiguity then scans the first-position set and every follow set for names or wildcards that
 * more than one particle could match. compile() runs subset construction over those sets through a
 * StateTable and emits a DFA whose transitions are indexed by name id or by wildcard index.
 */
package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.util.ArrayList;
import java.util.Iterator;

public final class ParticleCompiler {

	/**
	 * m_currentState counts the positions handed out by getNextState; m_stateCount is the root's
	 * state count, read before root.compile and again after it.
	 */
	private int m_stateCount, m_currentState;
	/**
	 * Follow set per position; the position numbered m_stateCount is tested as the terminal's, so
	 * any set holding it becomes an accepting DFA state.
	 */
	private final BitVector[] m_follow;
	/**
	 * Per position, column 0 holds the name id, or the wildcard index when m_isWildcard is set,
	 * and column 1 holds the parent particle id that the ambiguity check compares.
	 */
	private final int[][] m_qNameTable;
	private final BitVector m_root;
	private ArrayList m_wildcards, m_elements;
	/**
	 * Marks the positions whose column-0 entry in m_qNameTable is a wildcard index rather than a
	 * name id.
	 */
	private final BitVector m_isWildcard = new BitVector();
	private boolean m_isRootNullable;

	private static final int DEFAULT_INITIAL_SIZE = 4;

	ParticleCompiler(Particle tree) {
		// We glue the tree to a terminal node '#'
		SequenceParticle root = new SequenceParticle();
		try {
			root.add(null, tree);
			root.add(null, AtomicParticle.TERMINAL);
		} catch (ValidationException e) {
			// Never throws!
		}

		// Initialize the compiler state
		m_stateCount = root.getStateCount();
		m_currentState = 0;
		// One extra slot so that the highest position, the terminal's, can be indexed.
		m_follow = new BitVector[m_stateCount + 1];
		m_qNameTable = new int[m_stateCount + 1][2];
		for (int current = 0; current < m_follow.length; ++current)
			m_follow[current] = new BitVector(m_stateCount);

		// Compute the follow positions
		m_wildcards = new ArrayList();
		m_elements = new ArrayList();
		root.compile(this);
		m_stateCount = root.getStateCount();
		// Taken from the tree, not from root: root always ends with the terminal, so only the tree
		// tells whether empty content is accepted.
		m_isRootNullable = tree.isNullable();
		m_root = root.getFirstPosition();
	}

	final public int getNextState() {
		// Pre-increment makes the first position 1; the loops over bit vectors stop at values of 0
		// or below, so slot 0 is never a real position.
		return ++m_currentState;
	}

	final public int getStateCount() {
		return m_stateCount;
	}

	final public BitVector[] getFollow() {
		return m_follow;
	}

	public void testAmbiguity(ValidationContext context, QNameTable nsTable)
			throws ValidationException {
		BitVector processedNames = new BitVector();
		// Names are compared only within one set: processedNames is cleared before each follow
		// set, so the same name appearing in two different sets is not a clash.
		checkAmbiguity(context, m_root, nsTable, processedNames);
		processedNames.clear();
		for (int current = 0; current < m_follow.length; ++current) {
			BitVector bv = m_follow[current];
			checkAmbiguity(context, bv, nsTable, processedNames);
			processedNames.clear();
		}
	}

	public DFA compile() {
		int wildcardsNb = m_wildcards.size();
		WildcardModel[] wildcardModels = new WildcardModel[wildcardsNb];
		for (int current = 0; current < wildcardsNb; ++current)
			wildcardModels[current] = (WildcardModel) m_wildcards
					.get(current);

		int maxId = 0;
		int minId = Integer.MAX_VALUE;
		// Example: name ids 3 and 7 give minId 3 and, after the increment, maxId 8, so the
		// transition loop tries ids 1 through 7; zero entries are left out of minId.
		for (int current = 0; current < m_qNameTable.length; ++current) {
			int value = m_qNameTable[current][0];
			if (value > maxId)
				maxId = value;
			if (value > 0 && value < minId)
				minId = value;
		}
		++maxId; // Max id plus one

		DFA dfa = new DFA(DEFAULT_INITIAL_SIZE, maxId,
				minId != Integer.MAX_VALUE ? minId : 0, wildcardModels);

		// Add all the element mapping
		Iterator i = m_elements.iterator();
		while (i.hasNext())
			dfa.addElementMapping((Element) i.next());

		// A null content is empty, then 'root' is the accepting state
		if (m_isRootNullable)
			dfa.addAccepting(0);
		// The first vector put into a fresh StateTable gets id 0, which matches the DFA start
		// state and the accepting mark set above.
		StateTable table = new StateTable();
		table.get(m_root);
		// Subset construction: each unmarked state is taken once, and every newly reached vector
		// is queued by table.get, so the loop ends when no unseen sets remain.
		for (StateTable.State state = table.getNextUnmarked(); state != null; state = table
				.getNextUnmarked()) {
			final int stateId = state.getUniqueId();
			int nameId = 1;
			for (; nameId < maxId; ++nameId) {
				BitVector nextState = new BitVector(m_stateCount);
				BitVector.Iterator j = state.getVector().iterator();
				for (int k = j.next(); k > 0; k = j.next()) {
					// The target set is the union of the follow sets of every non-wildcard
					// position in this state that carries the name; no match yields a -1
					// transition.
					if (m_qNameTable[k][0] == nameId && !m_isWildcard.test(k))
						nextState.unionLocal(m_follow[k]);
				}
				if (!nextState.isEmpty()) {
					StateTable.State next = table.get(nextState);
					dfa.add(stateId, nameId, next.getUniqueId());
					if (nextState.test(m_stateCount))
						dfa.addAccepting(next.getUniqueId());
				} else
					dfa.add(stateId, nameId, -1);
			}

			// The same step for wildcards, keyed by wildcard index instead of name id.
			for (int k = 0; k < wildcardsNb; ++k) {
				BitVector nextState = new BitVector(m_stateCount);
				BitVector.Iterator j = state.getVector().iterator();
				for (int l = j.next(); l > 0; l = j.next()) {
					if (m_qNameTable[l][0] == k && m_isWildcard.test(l))
						nextState.unionLocal(m_follow[l]);
				}
				if (!nextState.isEmpty()) {
					StateTable.State next = table.get(nextState);
					dfa.addWildcard(stateId, k, next.getUniqueId());
					if (nextState.test(m_stateCount))
						dfa.addAccepting(next.getUniqueId());
				} else
					dfa.addWildcard(stateId, k, -1);
			}
		}
		
		return dfa;
	}

	public int add(WildcardModel model) {
		m_wildcards.add(model);

		return m_wildcards.size() - 1;
	}

	final public void associate(int index, int qNameId, int parentParticleId) {
		m_qNameTable[index][0] = qNameId;
		m_qNameTable[index][1] = parentParticleId;
	}

	final public void associateWildcard(int index, int wildcardModelId,
			int parentParticleId) {
		m_qNameTable[index][0] = wildcardModelId;
		m_qNameTable[index][1] = parentParticleId;
		m_isWildcard.set(index);
	}

	final public void associateElement(Element element) {
		m_elements.add(element);
	}

	private void checkAmbiguity(ValidationContext podContext, BitVector bv,
			QNameTable nsTable, BitVector processedNameId)
			throws ValidationException {
		BitVector.Iterator i = bv.iterator();
		for (int index = i.next(); index > 0; index = i.next()) {
			final int nameId = m_qNameTable[index][0];
			// The first sight of a name only records it. On a later sight the set is rescanned for
			// a position with the same name but a different parent particle, which is reported as
			// a Unique Particle Attribution error; repeats from the same parent pass.
			if (!m_isWildcard.test(index) && nameId != 0 && processedNameId.test(nameId)) {
				// It means that the name has already been encountered
				final int parentId = m_qNameTable[index][1];
				BitVector.Iterator j = bv.iterator();
				for (int index2 = j.next(); index2 > 0; index2 = j.next()) {
					if (m_qNameTable[index2][0] == nameId
							&& !m_isWildcard.test(index2)
							&& m_qNameTable[index2][1] != parentId) {
						podContext
								.error(SchemaComponentConstraint
										.uniqueParticleAttribution(nsTable
												.get(nameId).getClarkForm()
												.toString()));
						break;
					}
				}
			}

			else if (m_isWildcard.test(index)) {
				// A Wildcard model is compared to all the others
				WildcardModel wc = (WildcardModel) m_wildcards.get(nameId);
				BitVector.Iterator j = bv.iterator();
				for (int index2 = j.next(); index2 > 0; index2 = j.next()) {
					if (index2 == index)
						continue;
					final int nameId2 = m_qNameTable[index2][0];
					boolean intersection = false;
					String description = null;
					// Only another wildcard position can produce an intersection here; element
					// positions leave it false.
					if (m_isWildcard.test(index2)) {
						WildcardModel wc2 = (WildcardModel) m_wildcards
								.get(nameId2);
						intersection = wc.intersectsWith(wc2);
						if (intersection)
							description = wc2.toString();
					} else
						intersection = false;

					if (intersection) {
						podContext.error(SchemaComponentConstraint
								.uniqueParticleAttribution(wc.toString() + ", "
										+ description));
						break;
					}
				}
			}

			// Wildcard indices are kept out of processedNameId so they are not mixed with name
			// ids.
			if (!m_isWildcard.test(index))
				processedNameId.set(nameId);
		}
	}
}
