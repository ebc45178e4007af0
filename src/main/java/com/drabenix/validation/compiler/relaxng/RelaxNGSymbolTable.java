/*
 * Symbol table for a RELAX NG schema: handlers pass in elements and the start component through
 * associate, while enterDefinition and exitDefinition bracket the span in which elements are also
 * recorded under a definition name. compile resolves the start component and adds it before the
 * base compile runs.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.particle.Particle;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class RelaxNGSymbolTable
  extends SymbolTable
  implements Relaxed {

  private SchemaComponent m_start;
  private final Map m_definitions = new HashMap();
  /**
   * Name of the definition being compiled, or null outside one; set and cleared only by
   * enterDefinition and exitDefinition.
   */
  private CharArrayReference m_inDefinition;

  public RelaxNGSymbolTable(QNameTable nameTable) {
    super(nameTable);
  }

  public final void associate(ValidationContext validationContext,
    SchemaComponent schemaComponent) {
    assert schemaComponent != null
    : "RelaxNGSymbolTable::associate(): schemaComponent is null.";
    assert (schemaComponent.getClassId() == Element.CLASS)
      || (schemaComponent.getClassId() == ElementRef.CLASS)
      : "RelaxNGSymbolTable::associate(): schemaComponent is not of a recognized type.";

    int classId = schemaComponent.getClassId();

    // class id 1: element, class id 99: start component
    if (classId == Element.CLASS) {
      // Inside a definition the element is also stored under the definition's name for
      // getDefinition; a second element in the same definition replaces the first in the map.
      if (m_inDefinition != null) {
        m_definitions.put(m_inDefinition, schemaComponent);
        // Entered as a local element, so that compile builds its content model.
        add(schemaComponent, schemaComponent);
      } else {
        add(schemaComponent, null);
      }
    } else if (classId == ElementRef.CLASS) {
      // Only the last ElementRef associated is kept as the start.
      m_start = schemaComponent;
    }
  }

  public final void associate(
    ValidationContext validationContext,
    Particle particle) {}

  public final void name(QName name) {}

  /**
   * Marks the context so that RELAX NG elements are never taken as fully permissive
   * (Element.isFullyPermissive reads the flag as its RELAX NG context).
   */
  public void initContext(ValidationContext validationContext) {
    validationContext.markIsDTDBased(true);
  }

  public final void compile(ValidationContext validationContext)
    throws ValidationException {
    if (m_start != null) {
      // Resolved first, so a DefinitionComponent is replaced by the Element stored under its name
      // when one exists.
      m_start = m_start.resolve(validationContext);
      add(m_start, null);
    }

    super.compile(validationContext);
  }

  public final void enterDefinition(CharArrayReference name) {
    m_inDefinition = name;
  }

  public final void exitDefinition() {
    m_inDefinition = null;
  }

  /**
   * Returns null when no element was recorded under that name.
   */
  public final Element getDefinition(QName localName) {
    return ((Element) m_definitions.get(localName.getLocalName()));
  }
}
