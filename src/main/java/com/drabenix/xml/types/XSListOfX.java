package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * The typed value of a list type. The items are either recorded with add, as offsets into the
 * text attached afterwards together with their types, or, when none were recorded, are the
 * whitespace-separated tokens of the text, all of the list's item type.
 */
public class XSListOfX extends AtomicList {

	/** The item type id used for tokens when no items were recorded. */
	private final int m_itemTypeId;
	private int[] m_starts = new int[4];
	private int[] m_ends = new int[4];
	private int[] m_itemTypeIds = new int[4];
	private int m_count;

	/**
	 * Creates an empty list whose items are recorded with add.
	 */
	public XSListOfX() {
		this(-1, 2);
	}

	/**
	 * Creates an empty list of a built-in list type.
	 *
	 * @param typeId		the list type's id, or -1 to report the first item's type
	 * @param itemTypeId	the id of the tokens' type when no items are recorded
	 */
	XSListOfX(int typeId, int itemTypeId) {
		super(typeId);
		m_itemTypeId = itemTypeId;
	}

	/**
	 * Records the item <code>[start, end)</code> of the list text and the item's type. The
	 * offsets refer to the text attached after the items are recorded; attaching keeps them,
	 * and only makeEmpty clears them.
	 *
	 * @param start		the index of the item's first char
	 * @param end		the index after its last char
	 * @param itemType	the item's type; its basic type gives the item values' type
	 */
	public void add(int start, int end, Type itemType) {
		assert start >= 0 && start <= end : "XSListOfX::add(): invalid item [" + start + ", " + end + ").";
		if (m_count == m_starts.length) {
			m_starts = java.util.Arrays.copyOf(m_starts, 2 * m_count);
			m_ends = java.util.Arrays.copyOf(m_ends, 2 * m_count);
			m_itemTypeIds = java.util.Arrays.copyOf(m_itemTypeIds, 2 * m_count);
		}
		m_starts[m_count] = start;
		m_ends[m_count] = end;
		m_itemTypeIds[m_count] = (itemType != null) ? itemType.getBasicType() : m_itemTypeId;
		m_count++;
	}

	/**
	 * Returns the list type's id; a list built with add reports its first item's basic type,
	 * or 2 (anySimpleType) without items.
	 */
	@Override
	public int getTypeId() {
		int typeId = super.getTypeId();
		if (typeId < 0) {
			typeId = (m_count > 0) ? m_itemTypeIds[0] : 2;
		}
		return typeId;
	}

	/**
	 * Clears the text and the recorded items.
	 */
	@Override
	public void makeEmpty() {
		super.makeEmpty();
		m_count = 0;
	}

	/**
	 * Returns the number of recorded items, or else of whitespace-separated tokens.
	 */
	@Override
	public int getItemCount() {
		if (m_count > 0) {
			return m_count;
		}
		int count = 0;
		for (int i = 0, n = length(); i < n; i++) {
			if (!isWhitespace(charAt(i)) && (i == 0 || isWhitespace(charAt(i - 1)))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns a new value of the item at a 0-based index, typed by the item's recorded type or
	 * else by the list's item type.
	 */
	@Override
	public TypedValue getItemAt(int index) {
		if (m_count > 0) {
			assert index >= 0 && index < m_count : "XSListOfX::getItemAt(): index " + index + " out of range.";
			return TypedValueFactory.typedValueFor(m_itemTypeIds[index], getSubSequence(m_starts[index], m_ends[index]));
		}
		return TypedValueFactory.typedValueFor(m_itemTypeId, token(index));
	}

	/**
	 * Gives the copy its own item arrays.
	 */
	@Override
	public TypedValue copyValue(boolean deep) {
		XSListOfX copy = (XSListOfX) super.copyValue(deep);
		copy.m_starts = m_starts.clone();
		copy.m_ends = m_ends.clone();
		copy.m_itemTypeIds = m_itemTypeIds.clone();
		return copy;
	}

	/**
	 * Returns the text of an item: a recorded one, or else the index-th token.
	 *
	 * @param index	the index, from 0
	 * @return		the item's text
	 */
	final CharArrayReference itemText(int index) {
		return (m_count > 0) ? getSubSequence(m_starts[index], m_ends[index]) : token(index);
	}

	private CharArrayReference token(int index) {
		int n = length();
		int i = 0;
		for (int t = 0; i < n; t++) {
			while (i < n && isWhitespace(charAt(i))) {
				i++;
			}
			int start = i;
			while (i < n && !isWhitespace(charAt(i))) {
				i++;
			}
			if (start == i) {
				break;
			}
			if (t == index) {
				return getSubSequence(start, i);
			}
		}
		throw new IndexOutOfBoundsException("XSListOfX::getItemAt(): index " + index + " out of range.");
	}
}
