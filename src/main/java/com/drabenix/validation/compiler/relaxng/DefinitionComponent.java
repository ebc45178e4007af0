/*
 * Refers to a RELAX NG definition by name and, once resolved, hands back the Element the
 * RelaxNGSymbolTable recorded under that name, or itself when nothing was recorded. Both lookups
 * cast the owning document to RelaxNGSymbolTable, so this component only works inside such a
 * table.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

public class DefinitionComponent extends ElementRef {
  public DefinitionComponent(ValidationDocument validationDocument) {
    this(validationDocument, null);
  }

  public DefinitionComponent(
    ValidationDocument validationDocument,
    QName name) {
    super(validationDocument, name);
  }

  public final Element getElement() {
    return (((RelaxNGSymbolTable) m_validationDocument).getDefinition(
      getName()));
  }

  public SchemaComponent resolve(ValidationContext validationContext)
    throws ValidationException {
    super.resolve(validationContext);
    SchemaComponent definitionComponent =
      ((RelaxNGSymbolTable) m_validationDocument).getDefinition(m_name);

    // No definition is recorded under m_name, so resolve returns this reference unchanged.
    if (definitionComponent == null) {
      definitionComponent = this;
    }

    return (definitionComponent);
  }
}
