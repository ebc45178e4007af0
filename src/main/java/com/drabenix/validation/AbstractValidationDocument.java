/*
 * Base implementation of ValidationDocument whose defaults describe an empty document. It reports
 * no errors, its lookups of notations, elements, attributes and attribute groups return null, and
 * its component, substitution and schema-location iterators are empty. getAllComponents builds a
 * name-keyed map from getComponents, so a subclass that overrides getComponents also changes what
 * getAllComponents returns.
 */
package com.drabenix.validation;

import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractValidationDocument implements ValidationDocument {

	//----------------------------------------------------------------
	// Private class data.
	//----------------------------------------------------------------

	private static final Map EMPTY_MAP = new HashMap();


	//----------------------------------------------------------------
	// ValidationDocument implementation.
	//----------------------------------------------------------------

	/*
	 * @see com.drabenix.validation.ValidationDocument#initContext(com.drabenix.validation.ValidationContext)
	 */
	public void initContext(ValidationContext context) {}


	/**
	 * Collects the non-excluding iteration of getComponents into a map keyed by component name;
	 * when two components share a name, the later one replaces the earlier.
	 */
	public Map getAllComponents(int classId) {
		// With no components the result is the single static EMPTY_MAP, shared across all calls
		// and all subclasses, so anything put into it would appear in every later empty result.
		Map result = EMPTY_MAP;
		Iterator iterator = getComponents(classId, false);
		if (iterator.hasNext()) {
			// A fresh HashMap is allocated only when at least one component exists.
			result = new HashMap();
			while (iterator.hasNext()) {
				SchemaComponent component = (SchemaComponent)iterator.next();
				result.put(component.getName(), component);
			}
		}
		return result;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#containsErrors()
	 */
	public boolean containsErrors() {
		return false;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getNotation(com.drabenix.util.xml.QName)
	 */
	public Notation getNotation(QName name) {
		return null;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getComponents(int, boolean)
	 */
	public Iterator getComponents(int classId, boolean excluding) {
		// With this default, getAllComponents always returns EMPTY_MAP unless a subclass overrides
		// this method.
		return NullIterator.getInstance();
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getElement(com.drabenix.util.xml.QName, com.drabenix.validation.SchemaComponent)
	 */
	public Element getElement(QName name, SchemaComponent schemaType) {
		return null;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getAttribute(com.drabenix.util.xml.QName, com.drabenix.validation.SchemaComponent)
	 */
	public Attribute getAttribute(QName name, SchemaComponent schemaType) {
		return null;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getAttributeGroup(com.drabenix.util.xml.QName)
	 */
	public AttributeGroup getAttributeGroup(QName name) {
		return null;
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getSubstitutions(com.drabenix.util.xml.QName)
	 */
	public Iterator getSubstitutions(QName name) {
		return NullIterator.getInstance();
	}


	/*
	 * @see com.drabenix.validation.ValidationDocument#getSchemaLocations()
	 */
	public Iterator getSchemaLocations() {
		return NullIterator.getInstance();
	}
}
