/*
 * Holds a content model as a particle tree and chooses how it is validated. compile() resolves
 * named particles once through ensureResolved. It then returns an EmptyContentModel for content
 * that allows nothing, an AllModel for a top-level all group, or a DFA-backed RegularModel for
 * small trees. For large trees or ones holding an all group it returns itself, and accept and
 * complete then walk the tree through the ParticleState made by newContext. extend and the
 * restriction and extension checks also resolve both models before comparing their roots.
 */
package com.drabenix.validation.model;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.NamedParticleResolver;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ParticleState;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;

public class ParticleModel extends AbstractContentModel {

	private final NamedParticleResolver m_resolver;
	private Particle m_root;
	private final SubstitutionGroup m_substitutionGroup;
	private boolean m_isResolved;

	// Above this number of states, content models are handled on-the-fly
	// and not built
	private static final int NFA_THRESHOLD = 1000;

	public ParticleModel(Particle root) {
		this(null, null, root);
	}

	/**
	 * The resolver and substitution group are kept for the one-time resolve in ensureResolved; the
	 * one-argument constructor passes null for both.
	 */
	public ParticleModel(NamedParticleResolver resolver,
			SubstitutionGroup substitutionGroup, Particle root) {
		m_resolver = resolver;
		m_root = root;
		m_substitutionGroup = substitutionGroup;
		m_isResolved = false;
	}

	public final void accept(ValidationContext podContext,
			SchemaComponent component, ContentModelState cmState,
			QName childName) throws ValidationException {
		// The cast assumes the state came from this model's newContext.
		if (!((ParticleState) cmState).matches(childName)) {
			podContext.error(ValidationConstraint.illegalContentModel(
					component.getName().toString(), childName.toString()));
		}
	}

	public final void complete(ValidationContext podContext,
			SchemaComponent component, ContentModelState cmState)
			throws ValidationException {
		if (!((ParticleState) cmState).isComplete()) {
			podContext.error(ValidationConstraint
					.incompleteContentModel(component.toString()));
		}
	}

	public final ContentModelState newContext() {
		return new ParticleState(m_root);
	}

	public ContentModel compile(ValidationContext podContext, QNameTable nsTable)
			throws ValidationException {
		// Checked both before and after resolving: a null root or a maximum of zero or less needs
		// no resolution, and resolving replaces m_root, so the test is repeated on the new root.
		if (m_root == null || m_root.getEffectiveTotalMaximum() <= 0)
			return EmptyContentModel.getInstance();

		ensureResolved(podContext);

		if (m_root == null || m_root.getEffectiveTotalMaximum() <= 0)
			return EmptyContentModel.getInstance();

		/*
		 * If the root particle is an All Particle, everything else
		 * is to be considered as invalid by the compiler; this is because we
		 * know that under Schema 1.0 An All Particle has to be on the top of
		 * the content model tree.
		 */
		if (m_root.getClassId() == AllParticle.CLASS) {
			// Any maximum other than 1 is reported, but an AllModel is still returned.
			if (m_root.getMaximum() != 1)
				podContext.error(SchemaComponentConstraint.allGroupMinMax(m_root
						.toString()));
			return new AllModel((AllParticle) m_root);
		}

		/*
		 * If the content model is "small" we build the automaton. Otherwise
		 * it is matched on-the-fly.
		 */
		if (m_root.getStateCount() > NFA_THRESHOLD
				|| m_root.containsAllParticle()) {
			m_root.testConsistency(podContext);
			new ParticleCompiler(m_root).testAmbiguity(podContext, nsTable);
		} else
			return new RegularModel(podContext, m_root, nsTable);

		return this;
	}

	/**
	 * Runs validateExtension first, which resolves both models, then replaces this root with a
	 * sequence of the base root followed by the old root.
	 */
	public final void extend(ValidationContext podContext,
			ParticleModel baseModel, SchemaComponent component)
			throws ValidationException {
		// Check that the extension is 'allowed'
		validateExtension(podContext, baseModel, component);

		// Build a sequence particle, containing the base particle and this one

		Particle baseParticle = baseModel.m_root;
		// The base particle goes first, so base content must precede the extension's own content.
		SequenceParticle seqP = new SequenceParticle();
		seqP.add(null, baseParticle);
		seqP.add(null, m_root);
		m_root = seqP;
	}

	public final void validateRestriction(ValidationContext podContext,
			ParticleModel parent, SchemaComponent component)
			throws ValidationException {
		// Just delegate
		ensureResolved(podContext);
		parent.ensureResolved(podContext);
		m_root.validateRestriction(podContext, parent.m_root, component);
	}

	public final void validateExtension(ValidationContext podContext,
			ParticleModel baseModel, SchemaComponent component)
			throws ValidationException {
		ensureResolved(podContext);
		baseModel.ensureResolved(podContext);

		// AllParticle.CLASS identifies an All Particle
		Particle errorSource = null;
		// A non-atomic all group may not take part in an extension; when both roots qualify, this
		// model's root is reported rather than the base's.
		if (m_root.getClassId() == AllParticle.CLASS
				&& !((AllParticle) m_root).isAtomic())
			errorSource = m_root;

		if (baseModel.m_root.getClassId() == AllParticle.CLASS
				&& !((AllParticle) baseModel.m_root).isAtomic())
			errorSource = errorSource == null ? baseModel.m_root : errorSource;
		if (errorSource != null)
			podContext.error(SchemaComponentConstraint
					.allTopLevel(errorSource.toString()));
	}

	public final boolean isEmptiable() {
		return m_root.getEffectiveTotalMinimum() == 0;
	}

	public final Particle getRoot() {
		return m_root;
	}

	public final boolean find(Collection<Element> results, QName name,
			SchemaComponent componentContext) {
		assert (results != null) : "ParticleModel::find(): result is null.";

		return m_root.find(results, name, componentContext);
	}

	public void sample(OutputSequence output, SampleParameters context)
			throws TLException {
		m_root.sample(output, context);
	}

	public final void setRoot(Particle particle) {
		assert (particle != null) : "ParticleModel::setRoot(): particle is null.";

		m_root = particle;
	}

	protected void ensureResolved(ValidationContext context)
			throws ValidationException {
		// The flag makes resolution happen only once, because m_root is replaced by the resolved
		// tree.
		if (!m_isResolved) {
			m_root = m_root.resolve(context, m_resolver, m_substitutionGroup,
					new BitVector());
			m_isResolved = true;
		}
	}
}
