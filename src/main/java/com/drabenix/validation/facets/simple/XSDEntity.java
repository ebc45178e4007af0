/*
 * Validates ENTITY values: the value must first pass the inherited NCName check, then name an
 * entity that the context knows and that is not a parsed entity. For a standalone document it also
 * reports a DTD constraint when the value belongs to an attribute declared in the external subset
 * whose white space was normalized; this report is raised regardless of isDataClean and does not
 * make the value invalid. XSDEntities wraps an instance of this facet as its list member.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.parser.Entity;

/**
 * Extends the NCName facet so the name syntax check runs before the entity lookup.
 */
public final class XSDEntity extends XSDNCName {

  public static final int CLASS = 22;


  public XSDEntity(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }  // constructor( SchemaComponent )


  protected XSDEntity(SchemaComponent schemaComponent, XSDEntity facet) {
    super(schemaComponent, facet);
  }  // constructor( SchemaComponent, XSDEntity )


  protected boolean validateType(ValidationContext context,
				 CharArrayReference value,
				 TypeAnnotation annotation,
				 boolean isDataClean)
    throws ValidationException
  {
    assert(value != null): "XSDAnySimpleType::validate(): value is null.";

    // The entity lookup only happens once the inherited check passes; otherwise false is returned
    // and any error comes from that check.
    if (super.validateType(context, value, annotation, isDataClean)) {
      Entity entity = context.getEntity(value);
      // An unknown name, or one bound to a parsed entity, fails validation.
      if (entity == null || entity.isParsed()) {
				if (isDataClean)
					context.error(ValidationConstraint.simpleTypeValidation(
									getSchemaComponent().toString(),
									value.toString(), getDataTypeName()));
				return false;
      }

      // A standalone document must not depend on normalization of an
      // attribute declared in the external subset.
      SchemaComponent attribute = (annotation != null)?
				annotation.getSchemaType(): null;
      // Only applies when the annotation's schema type is an Attribute declared in the external
      // subset, the document is standalone, and the annotation's value was white-space normalized.
      if (attribute != null && attribute.getClassId() == Attribute.CLASS
					&& context.isStandalone() && attribute.isExternalSubset() &&
					annotation.isWhiteSpaceNormalized()) {
				// Reported unconditionally, even when isDataClean is false.
				context.error(DTDConstraint.attributeNormalizedExternalSubset(
								attribute.getName().toString(), attribute.getBase().toString(),
								value.toString()));
      }

      // Still valid after the standalone report above.
      return true;
    }

    return false;
  }  // validateType(ValidationContext,CharArrayReference,TypeAnnotation,boolean):boolean


  public int getClassId() {
    return CLASS;
  }  // getClassId():  int


  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XSDEntity(schemaComponent, this);
  }  // copy( SchemaComponent ):  ValidationFacet


  public int getDataType() {
    return 21;
  }  // getDataType():  int


  /**
   * The result depends only on isSchemaError: 1 when it is set, otherwise 0.
   */
  protected int getWhiteSpace(boolean isSchemaError) {
    return (isSchemaError)? 1 : 0;
  }  // getWhiteSpace( boolean ):  int

}  // XSDEntity
