/*
 * Read-only access to a compiled schema: lookups of elements, attributes, types, attribute groups,
 * notations and substitutions by qualified name, and of components by numeric ID or uid, plus
 * shared namespace constants. initContext lets an implementation prepare a ValidationContext
 * before validation begins.
 */
package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

import java.util.Iterator;
import java.util.Map;

public interface ValidationDocument {

    final CharString XMLNS_NAME = new CharString("xmlns");
    final CharArrayReference XSI_PREFIX = new CharString("xsi");

    final CharString XS_URI = new CharString("http://www.w3.org/2001/XMLSchema");
    final CharString XSI_URI = new CharString("http://www.w3.org/2001/XMLSchema-instance");
    final QName XSI_TYPE = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");
    final QName XSI_NIL = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");

    /**
     * These are the wildcard processing models; WildcardModel.merge keeps the larger of two
     * values, so LAX outranks SKIP, which outranks STRICT.
     */
    static final int STRICT = 0;
    static final int SKIP = 1;
    static final int LAX = 2;

	void initContext(final ValidationContext context);
    Element getElement(final QName name, final SchemaComponent from);
    Map<QName,SchemaComponent> getAllComponents(final int componentID);
    Attribute getAttribute(final QName name, final SchemaComponent from);
    SchemaComponent getType(final QName name);
	AttributeGroup getAttributeGroup(final QName name);
    QNameTable getQNameTable();
    boolean containsErrors();
	Notation getNotation(final QName name);
	Iterator<SchemaComponent> getComponents(final int componentID, final boolean urlMapped);
	SchemaComponent get(final int uid);
	public int getComponentCount();
	Iterator<SubstitutionGroup.Substitution> getSubstitutions(final QName elementQName);
    Iterator<SchemaLocation> getSchemaLocations();
    
}
