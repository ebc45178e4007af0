package com.drabenix.validation.key;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

/**
 * The selector and field paths of an identity constraint, stored as lists of integer ids.
 * The first element of each list is its count.
 */
public class KeyPattern {

	public static final int LEADING_ANY = 0x7FFF_FFFF;
	public static final int ANY = 0x0000_0000;
	public static final int ATTRIBUTE_MASK = 0x4000_0000;
	public static final int FILTER_MASK = 0x2000_0000;
	public static final int UNMASK_ALL = 0x0FFF_FFFF;

	protected boolean m_inField;
	protected int[][] m_selector;
	protected int m_selectorCount;
	protected int[][] m_fields;
	private int[] m_fieldIndices;
	protected int m_fieldCount;
	protected CharArrayReference[] m_namespaces;
	protected int m_namespaceCount;

	private static final int DEFAULT_SIZE = 4;

	public final void newSelector() {

		if (m_selector == null) {

			m_selector = new int[DEFAULT_SIZE][];

		} else if (m_selectorCount == m_selector.length) {

			int[][] tmp = new int[m_selectorCount + DEFAULT_SIZE][];
			System.arraycopy(m_selector, 0, tmp, 0, m_selectorCount);

			m_selector = tmp;
		}

		m_selectorCount++;
	}

	public final void matchDescendant() {

		if (!m_inField) {
			select(LEADING_ANY);	// Used by selector, only.
		} else {

			field(LEADING_ANY);	// Used by key field, only.
		}
	}

	/*
	 * Converts a {@code com.drabenix.util.xml.QName} to an integer which is stored in either key field or selector.
	 */
	public final void select(boolean attribute, QName qname) {

		assert qname != null : "KeyPattern::select(): name is null.";

		int id;

		if (qname.isAnyLocalName()) {
			if (qname.isAnyNamespace()) {
				id = ANY; // Wildcard.
			} else {
				id = addNamespace(qname.getNamespaceURI());
			}
		} else {
			id = qname.getUniqueId();
		}

		if (!m_inField) {

			select(id);
		} else {

			if (attribute) {
				id |= ATTRIBUTE_MASK;
			}

			field(id);
		}
	}

	public final void newKeyField(int keyIndex) {

		if (m_fields == null) {

			m_fields = new int[DEFAULT_SIZE][DEFAULT_SIZE];
			m_fieldIndices = new int[DEFAULT_SIZE];

		} else if (m_fieldCount == m_fields.length) {

			/* 1 - Create increased size fields array. */
			int[][] tmpTwo = new int[m_fieldCount + DEFAULT_SIZE][];

			/* 2 - Copy array pointers. */
			System.arraycopy(m_fields, 0, tmpTwo, 0, m_fieldCount);

			m_fields = tmpTwo;

			/* 3 - Create field indexes array. */
			int[] tmp = new int[m_fieldCount + DEFAULT_SIZE];

			/* 4 - Copy fields indexes. */
			System.arraycopy(m_fieldIndices, 0, tmp, 0, m_fieldCount);

			/* 5 - Make increased fields indexes member. */
			m_fieldIndices = tmp;

		}

		m_fieldIndices[m_fieldCount] = keyIndex;
		m_fieldCount++;
		m_inField = true;
	}

	public final int getKeyIndex(int index) {

		return m_fieldIndices[index];
	}


	protected final void select(int id) {

		/* Append to the current selector. */
		final int index = m_selectorCount - 1;

		int[] tmp = m_selector[index];

		if (tmp == null) {

			tmp = new int[DEFAULT_SIZE];
			m_selector[index] = tmp;

		} else if (tmp[0] + 1 == tmp.length) {	// The first element in an array is the list's cursor value.

			final int[] tmpTwo = new int[tmp[0] + DEFAULT_SIZE];

			System.arraycopy(tmp, 0, tmpTwo, 0, tmp.length);
			tmp = tmpTwo;
			m_selector[index] = tmp;
		}

		tmp[++tmp[0]] = id;	// Pre-increment to account for cursor field.
	}

	protected final void field(int id) {

		assert m_fields != null : "KeyPattern::field(): m_fields is null. newKeyField() needs to be called.";
		assert m_fieldCount >= 1 && m_fieldCount <= m_fields.length : "KeyPattern::field(): m_fieldCount out of range. newKeyField() needs to be called.";

		final int index = m_fieldCount - 1;

		int[] field = m_fields[index];

		if (field == null) {

			m_fields[index] = new int[DEFAULT_SIZE];
			field = m_fields[index];

		} else {

			if (field[0] + 1 == field.length) {

				final int[] tmp = new int[field[0] + DEFAULT_SIZE];
				System.arraycopy(field, 0, tmp, 0, field.length);

				m_fields[index] = tmp;
				field = tmp;
			}
		}

		field[++field[0]] = id;
	}

	protected final int addNamespace(CharArrayReference charArrayReference) {

		assert charArrayReference != null : "KeyPattern::addNamespace(): namespaceURI is null.";

		if (m_namespaces == null) {

			m_namespaces = new CharArrayReference[DEFAULT_SIZE];

		} else if (m_namespaceCount == m_namespaces.length) {

			CharArrayReference tmp[] = new CharArrayReference[m_namespaceCount + DEFAULT_SIZE];
			System.arraycopy(m_namespaces, 0, tmp, 0, m_namespaceCount);

			m_namespaces = tmp;
		}

		m_namespaces[m_namespaceCount] = charArrayReference;

		return m_namespaceCount++ | FILTER_MASK;
	}
}
