package com.drabenix.validation;

import com.drabenix.xml.types.TypedValue;

/**
 * The result of validating one attribute or text value: its schema type, its typed value and how
 * the value was obtained.
 */
public class TypeAnnotation {

	/**
	 * An attribute as written in the document.
	 */
	private static final int PLAIN = 0;

	/**
	 * An attribute added from a declared default.
	 */
	private static final int DEFAULT = 1;

	/**
	 * A namespace declaration.
	 */
	private static final int NAMESPACE = 2;

	/**
	 * An attribute of the XML Schema instance namespace.
	 */
	private static final int XSI = 3;

	/**
	 * The type the value was validated against.
	 */
	private SchemaComponent m_schemaType;

	/**
	 * The typed value, or null.
	 */
	private TypedValue m_typedValue;

	/**
	 * Whether the value is a list.
	 */
	private boolean m_isListType;

	/**
	 * The number of list items.
	 */
	private int m_listCount;

	/**
	 * Whether whitespace normalisation changed the value.
	 */
	private boolean m_isWhiteSpaceNormalized;

	/**
	 * The kind of attribute; the last <code>make...</code> call wins.
	 */
	private int m_kind = PLAIN;

	/**
	 * Creates an empty annotation.
	 */
	public TypeAnnotation() {
	}

	/**
	 * Returns the type the value was validated against.
	 *
	 * @return the schema type, or null.
	 */
	public SchemaComponent getSchemaType() {

		return m_schemaType;
	}

	/**
	 * Sets the type the value was validated against.
	 *
	 * @param schemaType the schema type, may be null.
	 */
	public void setSchemaType(SchemaComponent schemaType) {

		m_schemaType = schemaType;
	}

	/**
	 * Returns the basic (built-in) type id of the schema type.
	 *
	 * @return the DataTypes id.
	 */
	public int getBasicType() {

		assert m_schemaType != null : "TypeAnnotation::getBasicType(): m_schemaType is null.";

		return m_schemaType.getBasicType();
	}

	/**
	 * Returns the typed value.
	 *
	 * @return the typed value, or null.
	 */
	public TypedValue getTypedValue() {

		return m_typedValue;
	}

	/**
	 * Sets the typed value.
	 *
	 * @param typedValue the typed value, may be null.
	 */
	public void setTypedValue(TypedValue typedValue) {

		m_typedValue = typedValue;
	}

	/**
	 * Clears every field.
	 */
	public void reset() {

		m_schemaType = null;
		m_typedValue = null;
		m_isListType = false;
		m_listCount = 0;
		m_isWhiteSpaceNormalized = false;
		m_kind = PLAIN;
	}

	/**
	 * Clears every field and sets the schema type.
	 *
	 * @param schemaType the new schema type.
	 */
	public void reset(SchemaComponent schemaType) {

		reset();
		setSchemaType(schemaType);
	}

	/**
	 * Copies every field of another annotation into this one.
	 *
	 * @param from the annotation to copy.
	 */
	public void copy(TypeAnnotation from) {

		assert from != null : "TypeAnnotation::copy(): from is null.";

		m_schemaType = from.m_schemaType;
		m_typedValue = from.m_typedValue;
		m_isListType = from.m_isListType;
		m_listCount = from.m_listCount;
		m_isWhiteSpaceNormalized = from.m_isWhiteSpaceNormalized;
		m_kind = from.m_kind;
	}

	/**
	 * Replaces the typed value by an owned copy, so that later validation cannot overwrite it.
	 */
	public void preserveValue() {

		if (m_typedValue != null) {
			m_typedValue = m_typedValue.copyValue(true);
		}
	}

	/**
	 * Notes that whitespace normalisation changed the value.
	 */
	public void noteValueRequiredNormalization() {

		m_isWhiteSpaceNormalized = true;
	}

	/**
	 * Returns whether whitespace normalisation changed the value.
	 *
	 * @return true if the value was normalised.
	 */
	public boolean isWhiteSpaceNormalized() {

		return m_isWhiteSpaceNormalized;
	}

	/**
	 * Marks the value as a list.
	 */
	public void makeListType() {

		m_isListType = true;
	}

	/**
	 * Returns whether the value is a list.
	 *
	 * @return true for a list.
	 */
	public boolean isListType() {

		return m_isListType;
	}

	/**
	 * Sets the number of list items.
	 *
	 * @param listCount the item count.
	 */
	public void setListCount(int listCount) {

		m_listCount = listCount;
	}

	/**
	 * Returns the number of list items.
	 *
	 * @return the item count.
	 */
	public int getListCount() {

		return m_listCount;
	}

	/**
	 * Marks the attribute as added from a declared default.
	 */
	public void makeDefaultAttribute() {

		m_kind = DEFAULT;
	}

	/**
	 * Returns whether the attribute was added from a declared default.
	 *
	 * @return true for a default attribute.
	 */
	public boolean isDefaultAttribute() {

		return m_kind == DEFAULT;
	}

	/**
	 * Marks the attribute as a namespace declaration.
	 */
	public void makeNamespaceAttribute() {

		m_kind = NAMESPACE;
	}

	/**
	 * Marks the attribute as one of the XML Schema instance namespace.
	 */
	public void makeXSIAttribute() {

		m_kind = XSI;
	}

	/**
	 * Returns whether the attribute belongs to the XML Schema instance namespace.
	 *
	 * @return true for an xsi attribute.
	 */
	public boolean isXSIAttribute() {

		return m_kind == XSI;
	}

	/**
	 * Returns whether the attribute is a namespace declaration or an xsi attribute, which the
	 * attribute model does not check.
	 *
	 * @return true for a special attribute.
	 */
	public boolean isSpecialAttribute() {

		return m_kind == NAMESPACE || m_kind == XSI;
	}
}
