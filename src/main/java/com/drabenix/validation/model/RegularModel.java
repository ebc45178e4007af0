/*
 * Validates element content against a DFA, which is either built from a particle tree by
 * ParticleCompiler after consistency and ambiguity checks or supplied ready-made. Each element's
 * state starts at 0, accept advances it by child name, and complete checks that the final state is
 * accepting.
 */
package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.Particle;

import java.util.Collection;

public class RegularModel extends AbstractContentModel {

	private final DFA m_dfa;

	/**
	 * @param podContext
	 * @param root Particle
	 * @param table QNameTable
	 * @throws ValidationException
	 */
	public RegularModel(ValidationContext podContext, Particle root, QNameTable table) throws ValidationException {
		// The compiler is built before the checks, so its follow sets already exist when
		// testAmbiguity runs.
		ParticleCompiler compiler = new ParticleCompiler(root);
		root.testConsistency(podContext);
		compiler.testAmbiguity(podContext, table);
		m_dfa = compiler.compile();
	}

	public RegularModel(DFA dfa) {
		m_dfa = dfa;
	}

	/*
	 * ContentModel methods
	 */
	public void accept(ValidationContext podContext, SchemaComponent component,
			ContentModelState cmState, QName childName) throws ValidationException {
		DFA.State state = (DFA.State) cmState;
		// accepts updates the state in place; a state of -1 means no transition matched, so the
		// child is rejected.
		m_dfa.accepts(state, childName);
		if (state.getState() == -1) {
			podContext.error(ValidationConstraint.illegalContentModel(
					component.getName().toString(), childName.toString()));
		}
	}

	public void complete(ValidationContext podContext, SchemaComponent component,
			ContentModelState cmState) throws ValidationException {
		DFA.State state = (DFA.State) cmState;
		if (!m_dfa.isAcceptingState(state))
			podContext.error(ValidationConstraint.incompleteContentModel(component.toString()));
	}

	public final ContentModelState newContext() {
		// State 0 is the start state, the id the compiler gives to its first set.
		return new DFA.State(0);
	}

	public final boolean find(Collection<Element> results, QName name, SchemaComponent componentContext) {
		return m_dfa.find(results, name, componentContext);
	}
}
