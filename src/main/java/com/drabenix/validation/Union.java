package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.UnionFacet;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.io.OutputSequence;

/**
 * A simple type whose values may come from any of its member types. Members are kept in insertion
 * order.
 */
public class Union extends SchemaComponent {

	/**
	 * Class identifier must be unique between building class.
	 */
	public static final int		CLASS					= 90;

	/**
	 * Memory block of member types.
	 */
	private SchemaComponent[]	m_memberTypes;

	/**
	 * Counter of member types.
	 */
	private int					m_count;

	/**
	 * Length of default initial size.
	 */
	private static final int	DEFAULT_INITIAL_SIZE	= 0x04;

	/**
	 * Default constructor.
	 */
	public Union() {
		// The size must be nonzero, since growth is by doubling.
		m_memberTypes = new SchemaComponent[DEFAULT_INITIAL_SIZE];
		m_count = 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#hasSimpleContent()
	 */
	public boolean hasSimpleContent() {
		return true;
	}

	/**
	 * Return class id.
	 * 
	 * @return class id.
	 */
	public final int getClassId() {
		return CLASS;
	}

	public final ContentModel getContentModel() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#getAttributeModel()
	 */
	public final AttributeModel getAttributeModel() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#setContentModel(com.drabenix.validation.ContentModel)
	 */
	public final void setContentModel(ContentModel contentModel) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#setAttributeModel(com.drabenix.validation.AttributeModel)
	 */
	public final void setAttributeModel(AttributeModel attributeModel) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#resolve(com.drabenix.validation.ValidationContext)
	 */
	public SchemaComponent resolve(ValidationContext ctxt) throws ValidationException {

		SchemaComponent c;
		int k;

		// The flag is set before the members are resolved, so a member that leads back to this
		// union returns at once instead of recursing.
		if (!isResolved()) {

			// Resolution is performed only one time.
			setIsResolved(true);

			// Compile facet corresponding to union.
			UnionFacet facet = new UnionFacet(this);

			// Each member that resolves is replaced by the result of its own resolve, so a type
			// reference becomes its target type. Errors are reported but the loop goes on, so every
			// resolved member is checked and merged.
			for (int i = 0; i < m_count; i++) {

				// Resolving.
				c = m_memberTypes[i].resolve(ctxt);
				if (c == null)
					continue;
				m_memberTypes[i] = c;

				// Check that the member type class is allowed in a union.
				if ((k = c.getClassId()) != SimpleType.CLASS
						&& k != List.CLASS)
					ctxt.error(SchemaComponentConstraint.invalidUnionType(toString(), c.toString()));
				
				// Member type must not be final for union derivation.
				if (c.testOption(FINAL_UNION))
					ctxt.error(SchemaComponentConstraint.simpleTypeUnionFinal(toString(), c.toString()));

				// Merge facets.
				ValidationFacet uf = c.getValidationFacet();
				if (uf != null)
					// Merge facet with the current union facet.
					facet.merge(ctxt, uf, false);
			}

			// Set union facet.
			setValidationFacet(facet);

		}
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
	 */
	public final CharArrayReference defaultValue(ValidationContext context) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#isDerivedFrom(com.drabenix.validation.SchemaComponent)
	 */
	public boolean isDerivedFrom(SchemaComponent component) {
		// True when any member type derives from the given component; false for a union with no
		// members.
		boolean derived = false;
		int i = 0;
		while (!derived && i < m_count) {
			derived = m_memberTypes[i].isDerivedFrom(component);
			i++;
		}
		return derived;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.SchemaComponent#isDerivedFrom(int, com.drabenix.util.xml.QName)
	 */
	public boolean isDerivedFrom(int classId, QName name) {
		boolean derived = false;
		int i = 0;
		while (!derived && i < m_count) {
			derived = m_memberTypes[i].isDerivedFrom(classId, name);
			i++;
		}
		return derived;
	}

	/**
	 * Add member type to union.
	 */
	public final void add(SchemaComponent component) {
		ensureCapacity();
		m_memberTypes[m_count] = component;
		m_count++;
	}

	/**
	 * Return the number of member types.
	 * 
	 * @return number of member types.
	 */
	public final int getCount() {
		return m_count;
	}

	/**
	 * Check if this union is base of a given data type.
	 * 
	 * @param component data type to check.
	 * @return true if the component is derived from one of the member types.
	 */
	public final boolean isBaseOf(SchemaComponent component) {
		// This is the reverse of isDerivedFrom: it tests whether the component derives from any
		// member.
		boolean derived = false;
		int i = 0;
		while (!derived && i < m_count) {
			derived = component.isDerivedFrom(m_memberTypes[i]);
			i++;
		}
		return derived;
	}

	public String toString() {

		// Prints as "union(a|b)", or as "union()" when there are no members.
		UnsyncStringBuffer buffer = new UnsyncStringBuffer();
		buffer.append("union(");
		for (int i = 0; i < m_count; i++) {
			buffer.append(m_memberTypes[i].toString());
			buffer.append('|');
		}
		// Drop the trailing separator, if any.
		if (m_count > 0)
			buffer.deleteLastChar();
		buffer.append(')');

		return buffer.toString();
	}

	public int toXML(QNameTable nameTable, OutputSequence output, int nextId, int bundleMode, int d)
			throws TLException {

		throw new UnsupportedOperationException();
	}

	/**
	 * Double the member type array when it is about to be full.
	 */
	private void ensureCapacity() {
		// Grows while one slot is still free, so add never writes past the end. With 4 slots,
		// adding the fourth member (m_count 3) first doubles the array to 8.
		if (m_count + 1 >= m_memberTypes.length) {
			SchemaComponent[] oldArray = m_memberTypes;
			m_memberTypes = new SchemaComponent[(oldArray.length << 1)];
			System.arraycopy(oldArray, 0, m_memberTypes, 0, oldArray.length);
		}
	}
}
