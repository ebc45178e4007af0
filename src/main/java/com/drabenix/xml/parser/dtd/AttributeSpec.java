package com.drabenix.xml.parser.dtd;

import com.drabenix.util.CharArrayReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute definitions of one ATTLIST declaration, indexed from 0.
 */
public class AttributeSpec {

	/**
	 * Type code of an enumeration <code>(a|b)</code>.
	 */
	static final int ENUMERATION = -1;

	/**
	 * Type code of <code>ENTITIES</code>.
	 */
	static final int ENTITIES = 21;

	/**
	 * Type code of <code>ENTITY</code>.
	 */
	static final int ENTITY = 22;

	/**
	 * Type code of <code>ID</code>.
	 */
	static final int ID = 30;

	/**
	 * Type code of <code>IDREF</code>.
	 */
	static final int IDREF = 31;

	/**
	 * Type code of <code>IDREFS</code>.
	 */
	static final int IDREFS = 32;

	/**
	 * Type code of <code>NMTOKEN</code>.
	 */
	static final int NMTOKEN = 40;

	/**
	 * Type code of <code>NMTOKENS</code>.
	 */
	static final int NMTOKENS = 41;

	/**
	 * Type code of <code>NOTATION</code>.
	 */
	static final int NOTATION = 45;

	/**
	 * Type code of <code>CDATA</code>.
	 */
	static final int CDATA = 49;

	/**
	 * Default declaration <code>#FIXED "v"</code>.
	 */
	static final int FIXED = 1;

	/**
	 * Default declaration <code>#REQUIRED</code>.
	 */
	static final int REQUIRED = 2;

	/**
	 * Default declaration <code>#IMPLIED</code>.
	 */
	static final int IMPLIED = 3;

	/**
	 * Default declaration <code>"v"</code>.
	 */
	static final int DEFAULT = 4;

	/**
	 * The attribute names.
	 */
	private final List<CharArrayReference> m_names = new ArrayList<CharArrayReference>();

	/**
	 * The type codes.
	 */
	private final List<Integer> m_types = new ArrayList<Integer>();

	/**
	 * The enumerated values, or null.
	 */
	private final List<CharArrayReference> m_typeInformation = new ArrayList<CharArrayReference>();

	/**
	 * The default declarations.
	 */
	private final List<Integer> m_declarations = new ArrayList<Integer>();

	/**
	 * The default or fixed values, or null.
	 */
	private final List<CharArrayReference> m_declarationInformation = new ArrayList<CharArrayReference>();

	/**
	 * Creates an empty attribute list.
	 */
	AttributeSpec() {
	}

	/**
	 * Adds one attribute definition. The references are copied.
	 *
	 * @param name the attribute name as written.
	 * @param type the type code.
	 * @param typeInformation the enumerated values separated by '|', or null.
	 * @param declaration the default declaration.
	 * @param declarationInformation the default or fixed value, or null.
	 */
	void add(
		CharArrayReference name,
		int type,
		CharArrayReference typeInformation,
		int declaration,
		CharArrayReference declarationInformation) {

		assert name != null : "AttributeSpec::add(): name is null.";

		m_names.add(name.copy(true));
		m_types.add(Integer.valueOf(type));
		m_typeInformation.add(typeInformation != null ? typeInformation.copy(true) : null);
		m_declarations.add(Integer.valueOf(declaration));
		m_declarationInformation.add(declarationInformation != null ? declarationInformation.copy(true) : null);
	}

	/**
	 * Returns the number of attribute definitions.
	 *
	 * @return the count.
	 */
	public int getNumberOfAttributes() {

		return m_names.size();
	}

	/**
	 * Returns the name of an attribute as written, possibly with a prefix.
	 *
	 * @param index the index of the attribute.
	 * @return the name.
	 */
	public CharArrayReference getName(int index) {

		return m_names.get(index);
	}

	/**
	 * Returns the type code of an attribute: the DataTypes id plus one, or -1 for an enumeration.
	 *
	 * @param index the index of the attribute.
	 * @return the type code.
	 */
	public int getType(int index) {

		return m_types.get(index).intValue();
	}

	/**
	 * Returns the values of an enumeration or NOTATION type, separated by '|'.
	 *
	 * @param index the index of the attribute.
	 * @return the values, or null for other types.
	 */
	public CharArrayReference getTypeInformation(int index) {

		return m_typeInformation.get(index);
	}

	/**
	 * Returns the default declaration of an attribute: 1 #FIXED, 2 #REQUIRED, 3 #IMPLIED, 4 a
	 * plain default.
	 *
	 * @param index the index of the attribute.
	 * @return the declaration code.
	 */
	public int getDeclaration(int index) {

		return m_declarations.get(index).intValue();
	}

	/**
	 * Returns the default or fixed value of an attribute, with references expanded.
	 *
	 * @param index the index of the attribute.
	 * @return the value, or null for #REQUIRED and #IMPLIED.
	 */
	public CharArrayReference getDeclarationInfo(int index) {

		return m_declarationInformation.get(index);
	}
}
