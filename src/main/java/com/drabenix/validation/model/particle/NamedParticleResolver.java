package com.drabenix.validation.model.particle;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;

/**
 * Resolves particles that refer to global declarations by name.
 */
public interface NamedParticleResolver {

	/**
	 * Returns the atomic particle of a global element.
	 *
	 * @param name the element name.
	 * @param userAnnotation the referring component whose annotation applies, or null.
	 * @return the particle, or null if the name is unknown.
	 */
	public Particle resolveAtomic(QName name, SchemaComponent userAnnotation);

	/**
	 * Returns the particle of a global model group.
	 *
	 * @param name the group name.
	 * @return the group particle, or null if the name is unknown.
	 */
	public Particle resolveGroup(QName name);
}
