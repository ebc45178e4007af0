package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.particle.Particle;

/**
 * A pattern that takes child patterns while a RelaxNG grammar is compiled: the pattern handlers
 * attach elements, references, groups and names to their parent's pattern through it.
 */
public interface Relaxed {
  /**
   * Attaches a component (an element or a reference to a definition) as a child of this pattern.
   *
   * @param validationContext context errors are reported to.
   * @param schemaComponent component to attach.
   * @throws ValidationException when the component cannot be attached.
   */
  public void associate(
    ValidationContext validationContext,
    SchemaComponent schemaComponent)
    throws ValidationException;

  /**
   * Attaches a particle (such as the sequence of a group) as a child of this pattern.
   *
   * @param validationContext context errors are reported to.
   * @param particle particle to attach.
   * @throws ValidationException when the particle cannot be attached.
   */
  public void associate(ValidationContext validationContext, Particle particle)
    throws ValidationException;

  /**
   * Gives this pattern the name read from a name child.
   *
   * @param name resolved name.
   */
  public void name(QName name);
}
