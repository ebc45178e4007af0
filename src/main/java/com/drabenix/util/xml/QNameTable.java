package com.drabenix.util.xml;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Interns QNames. Every distinct (namespace, local name) pair gets one QName owned by the
 * table, numbered 1, 2, 3... in insertion order; 0 is never given out. Interned names copy
 * their chars, and an empty namespace is stored as null.
 * <p>
 * The table is also a read-only Set of its names, iterated in id order. It is a raw Set so
 * that it can offer <code>QName add(QName)</code>.
 */
@SuppressWarnings("rawtypes")
public class QNameTable extends AbstractSet {

	/** The names, the one with id n at index n - 1. */
	private final ArrayList<QName> m_names = new ArrayList<QName>();
	/** Each interned name mapped to itself; probes are QNames that equal it by content. */
	private final HashMap<QName, QName> m_index = new HashMap<QName, QName>();
	private boolean m_isImmutable;

	/**
	 * Creates an empty table.
	 */
	public QNameTable() {
	}

	/**
	 * Returns the table's name for (namespaceURI, localName), interning it with the next id
	 * if it is absent. The chars are copied, so the arguments may be reused afterwards. A null
	 * or empty namespace means no namespace.
	 *
	 * @param namespaceURI	the namespace URI, or null
	 * @param localName		the local name
	 * @return				the interned name
	 * @throws UnsupportedOperationException if the name is absent and the table is frozen
	 */
	public QName get(CharArrayReference namespaceURI, CharArrayReference localName) {
		QName name = m_index.get(new QName(namespaceURI, localName));
		if (name == null) {
			if (m_isImmutable) {
				throw new UnsupportedOperationException
						("QNameTable::get(): the table is immutable and has no name " + new QName(namespaceURI, localName) + ".");
			}
			name = new QName(copyOf(namespaceURI, true), copyOf(localName, false));
			m_names.add(name);
			name.setUniqueId(m_names.size());
			m_index.put(name, name);
		}
		return name;
	}

	/**
	 * The same as {@link #get(CharArrayReference, CharArrayReference)}, from Strings.
	 *
	 * @param namespaceURI	the namespace URI, or null
	 * @param localName		the local name
	 * @return				the interned name
	 */
	public QName get(String namespaceURI, String localName) {
		return get(namespaceURI == null ? null : new CharString(namespaceURI),
				localName == null ? null : new CharString(localName));
	}

	/**
	 * Returns the name with the given id, or null for 0, negative or unknown ids.
	 *
	 * @param id	the unique id
	 * @return		the name or null
	 */
	public QName get(int id) {
		return (id > 0 && id <= m_names.size()) ? m_names.get(id - 1) : null;
	}

	/**
	 * Looks a name up without ever inserting it.
	 *
	 * @param namespaceURI	the namespace URI, or null
	 * @param localName		the local name
	 * @return				the interned name, or null if absent
	 */
	public QName find(CharArrayReference namespaceURI, CharArrayReference localName) {
		return m_index.get(new QName(namespaceURI, localName));
	}

	/**
	 * Interns a name, which usually belongs to another table; the argument is never changed.
	 *
	 * @param name	the name
	 * @return		this table's instance
	 */
	public QName add(QName name) {
		assert name != null : "QNameTable::add(): name is null.";
		return get(name.getNamespaceURI(), name.getLocalName());
	}

	/**
	 * Returns the number of names.
	 *
	 * @return	the number of names
	 */
	public int getSize() {
		return m_names.size();
	}

	/**
	 * Returns the number of names.
	 */
	@Override
	public int size() {
		return m_names.size();
	}

	/**
	 * Freezes the table: later lookups of absent names throw instead of inserting.
	 */
	public void markImmutable() {
		m_isImmutable = true;
	}

	/**
	 * Tells whether the table is frozen.
	 *
	 * @return	true once markImmutable was called
	 */
	public boolean isImmutable() {
		return m_isImmutable;
	}

	/**
	 * True for a QName equal to one of the table's names.
	 */
	@Override
	public boolean contains(Object o) {
		return (o instanceof QName) && m_index.containsKey(o);
	}

	/**
	 * Iterates the names in id order; the iterator cannot remove.
	 */
	@Override
	public Iterator iterator() {
		return Collections.unmodifiableList(m_names).iterator();
	}

	/**
	 * Not supported; use {@link #add(QName)}.
	 */
	@Override
	public boolean add(Object o) {
		throw new UnsupportedOperationException("QNameTable::add(): use add(QName).");
	}

	/**
	 * Not supported: names are never removed.
	 */
	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("QNameTable::remove(): names are never removed.");
	}

	/**
	 * Not supported: names are never removed.
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException("QNameTable::clear(): names are never removed.");
	}

	private static CharArrayReference copyOf(CharArrayReference r, boolean isNamespace) {
		if (r == null || (isNamespace && r.length() == 0)) {
			return isNamespace ? null : CharArrayReference.NULL_REFERENCE;
		}
		return new CharString(r.getArray(), r.getOffset(), r.getLength());
	}
}
