package com.drabenix.xml.parser.dtd;

import com.drabenix.validation.model.particle.Particle;

/**
 * The content specification of one element declaration: EMPTY, ANY, or a particle tree with a
 * mark telling whether text may appear between the children.
 */
public class ContentSpec {

	/**
	 * The content specification <code>ANY</code>, which allows text.
	 */
	public static final ContentSpec ANY = new ContentSpec(null, true);

	/**
	 * The content specification <code>EMPTY</code>.
	 */
	public static final ContentSpec EMPTY = new ContentSpec(null, false);

	/**
	 * The root of the particle tree, or null.
	 */
	private final Particle m_root;

	/**
	 * Whether the content is mixed.
	 */
	private final boolean m_isMixed;

	/**
	 * Creates a content specification.
	 *
	 * @param root the root particle, or null for text-only content.
	 * @param isMixed whether text may appear between the children.
	 */
	ContentSpec(Particle root, boolean isMixed) {

		m_root = root;
		m_isMixed = isMixed;
	}

	/**
	 * Returns the root of the particle tree.
	 *
	 * @return the root particle, or null for EMPTY, ANY and <code>(#PCDATA)</code>.
	 */
	public Particle getRoot() {

		return m_root;
	}

	/**
	 * Returns whether text may appear between the children.
	 *
	 * @return true for mixed content and ANY.
	 */
	public boolean isMixed() {

		return m_isMixed;
	}
}
