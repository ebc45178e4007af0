package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * A typed value that is a list of atomic values. Lists compare item by item; a single
 * atomic value compares like a list of one item.
 */
public abstract class AtomicList extends TypedValue {

	/**
	 * Creates an empty list.
	 *
	 * @param typeId	the type id
	 */
	AtomicList(int typeId) {
		super(typeId);
	}

	/**
	 * Returns the number of items.
	 *
	 * @return	the item count
	 */
	public abstract int getItemCount();

	/**
	 * Returns a new, independent value of the item at a 0-based index.
	 *
	 * @param index	the index, from 0
	 * @return		the item
	 */
	public abstract TypedValue getItemAt(int index);

	/**
	 * Returns true.
	 */
	@Override
	public boolean isListType() {
		return true;
	}

	/**
	 * Compares the items in order; when one list is a prefix of the other, the shorter is
	 * less.
	 */
	@Override
	public int compare(TypedValue other) throws TLException {
		assert other != null : "AtomicList::compare(): other is null.";
		AtomicList list = other.isListType() ? (AtomicList) other : null;
		int count = getItemCount();
		int otherCount = (list != null) ? list.getItemCount() : 1;
		for (int i = 0; i < count && i < otherCount; i++) {
			int result = getItemAt(i).compare((list != null) ? list.getItemAt(i) : other);
			if (result != 0) {
				return result;
			}
		}
		return Integer.signum(count - otherCount);
	}

	/**
	 * A list of one item hashes like the item.
	 */
	@Override
	int valueHash() {
		int count = getItemCount();
		if (count == 1) {
			return getItemAt(0).hashCode();
		}
		int h = 0;
		for (int i = 0; i < count; i++) {
			h = 31 * h + getItemAt(i).hashCode();
		}
		return h;
	}

	/**
	 * The canonical forms of the items, separated by single spaces.
	 */
	@Override
	String canonical() {
		StringBuilder b = new StringBuilder();
		for (int i = 0, count = getItemCount(); i < count; i++) {
			TypedValue item = getItemAt(i);
			if (i > 0) {
				b.append(' ');
			}
			b.append(item.isValid() ? item.canonical() : item.toString());
		}
		return b.toString();
	}
}
