package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ListFacet;

/**
 * A list type whose single member type is XSDEntity, so each list item is checked as an entity
 * name.
 */
public final class XSDEntities extends ListFacet {

  public static final int CLASS = 21;


  public XSDEntities(SchemaComponent schemaComponent) {
    super(schemaComponent);

    try {
      // add entity as a member.
      setValidationFacet(null, new XSDEntity(schemaComponent));
    } catch(ValidationException e) {
      // No exceptions will be thrown since the context is null
    }
  }  // constructor( SchemaComponent )


  protected XSDEntities(SchemaComponent schemaComponent, XSDEntities facet) {
    super(schemaComponent, facet);
  }  // constructor( SchemaComponent, XSDEntities )


  public int getClassId() {
    return CLASS;
  }  // getClassId():  int


  public XSDEntities copy(SchemaComponent schemaComponent) {
    return new XSDEntities(schemaComponent, this);
  }  // copy( SchemaComponent ):  ValidationFacet


  public int getDataType() {
    return 20;
  }  // getDataType():  int


  public final CharArrayReference getName() {
    // getDataType() (20) is used as an index into DataTypes.NAMES, so it must stay within that
    // table.
    return DataTypes.NAMES[getDataType()];
  }  // getName():  CharArrayReference

}  // XSDEntities
