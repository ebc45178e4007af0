package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;

/**
 * A qualified XML name: a namespace URI, which may be null for "no namespace", and a local
 * name. The two parts never change; the unique id is given by the QNameTable that interns the
 * name, and stays -1 for a name that was never interned.
 * <p>
 * Names from one table are compared by reference. Names from different tables are equal when
 * their namespaces (null and empty count as the same) and local names have the same chars.
 */
public class QName implements Comparable<QName> {

	/**
	 * The wildcard <code>{*}*</code>. It is not interned.
	 */
	public static final QName ANY = new QName("*", "*");

	private final CharArrayReference m_namespaceURI;
	private final CharArrayReference m_localName;
	private int m_uniqueId = -1;

	/**
	 * Creates a name from Strings; either may be null.
	 *
	 * @param namespaceURI	the namespace URI, or null for no namespace
	 * @param localName		the local name
	 */
	public QName(String namespaceURI, String localName) {
		m_namespaceURI = (namespaceURI == null) ? null : new CharString(namespaceURI);
		m_localName = (localName == null) ? null : new CharString(localName);
	}

	/**
	 * Creates a name that keeps the given references exactly as they are, with no copy and
	 * no normalizing: an empty namespace stays apart from a null one.
	 *
	 * @param namespaceURI	the namespace URI, or null for no namespace
	 * @param localName		the local name
	 */
	public QName(CharArrayReference namespaceURI, CharArrayReference localName) {
		m_namespaceURI = namespaceURI;
		m_localName = localName;
	}

	/**
	 * Returns the id given by the owning table, or -1 if the name was never interned.
	 *
	 * @return	the unique id
	 */
	public int getUniqueId() {
		return m_uniqueId;
	}

	/**
	 * Sets the unique id; called by the owning table.
	 *
	 * @param id	the id
	 */
	public void setUniqueId(int id) {
		m_uniqueId = id;
	}

	/**
	 * Returns the stored local name. Callers must not release it.
	 *
	 * @return	the local name
	 */
	public CharArrayReference getLocalName() {
		return m_localName;
	}

	/**
	 * Returns the stored namespace URI; null means no namespace. Callers must not release it.
	 *
	 * @return	the namespace URI or null
	 */
	public CharArrayReference getNamespaceURI() {
		return m_namespaceURI;
	}

	/**
	 * Tells whether the local name is the wildcard <code>*</code>.
	 *
	 * @return	true for a <code>*</code> local name
	 */
	public boolean isAnyLocalName() {
		return isStar(m_localName);
	}

	/**
	 * Tells whether the namespace is the wildcard <code>*</code>.
	 *
	 * @return	true for a <code>*</code> namespace
	 */
	public boolean isAnyNamespace() {
		return isStar(m_namespaceURI);
	}

	/**
	 * Wildcard-aware match: the namespaces are equal or either is <code>*</code>, and the
	 * local names are equal or either is <code>*</code>. The test is symmetric.
	 *
	 * @param other	the name to match
	 * @return		true when the names match
	 */
	public boolean matches(QName other) {
		assert other != null : "QName::matches(): other is null.";
		return (isAnyNamespace() || other.isAnyNamespace()
				|| sameText(m_namespaceURI, other.m_namespaceURI))
				&& (isAnyLocalName() || other.isAnyLocalName()
				|| sameText(m_localName, other.m_localName));
	}

	/**
	 * Orders names canonically: by namespace URI first, no namespace lowest, then by local
	 * name, char by char.
	 *
	 * @param other	the name to compare with
	 * @return		negative, zero or positive
	 */
	public int compareTo(QName other) {
		assert other != null : "QName::compareTo(): other is null.";
		int result = compareChars(emptyToNull(m_namespaceURI), emptyToNull(other.m_namespaceURI));
		return (result != 0) ? result : compareChars(emptyToNull(m_localName), emptyToNull(other.m_localName));
	}

	/**
	 * Returns the Clark form <code>{ns}local</code>, or just <code>local</code> without a
	 * namespace.
	 *
	 * @return	the Clark form
	 */
	public CharArrayReference getClarkForm() {
		return new CharString(toString());
	}

	/**
	 * Names are equal when their namespaces and local names hold the same chars, null counting
	 * as empty; the unique id plays no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof QName)) {
			return false;
		}
		QName other = (QName) o;
		return sameText(m_namespaceURI, other.m_namespaceURI)
				&& sameText(m_localName, other.m_localName);
	}

	/**
	 * Hashes the chars of both parts, so names of any CharArrayReference class agree.
	 */
	@Override
	public int hashCode() {
		return 31 * hashChars(m_namespaceURI) + hashChars(m_localName);
	}

	/**
	 * Returns the Clark form.
	 */
	@Override
	public String toString() {
		String local = (m_localName == null) ? "" : m_localName.toString();
		if (m_namespaceURI == null || m_namespaceURI.length() == 0) {
			return local;
		}
		return "{" + m_namespaceURI + "}" + local;
	}

	private static boolean isStar(CharArrayReference r) {
		return r != null && r.length() == 1 && r.charAt(0) == '*';
	}

	private static CharArrayReference emptyToNull(CharArrayReference r) {
		return (r == null || r.length() == 0) ? null : r;
	}

	/**
	 * Compares chars, a null reference counting as empty.
	 */
	private static boolean sameText(CharArrayReference a, CharArrayReference b) {
		return sameChars(emptyToNull(a), emptyToNull(b));
	}

	/**
	 * Compares chars; null sorts lowest and equals only null.
	 */
	private static int compareChars(CharArrayReference a, CharArrayReference b) {
		if (a == null || b == null) {
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		int n = Math.min(a.length(), b.length());
		for (int i = 0; i < n; i++) {
			int d = a.charAt(i) - b.charAt(i);
			if (d != 0) {
				return d;
			}
		}
		return a.length() - b.length();
	}

	private static boolean sameChars(CharArrayReference a, CharArrayReference b) {
		if (a == null || b == null) {
			return a == b;
		}
		return Strings.equalsSubsequence(a, 0, a.length(), b);
	}

	private static int hashChars(CharArrayReference r) {
		int h = 0;
		if (r != null) {
			for (int i = 0, n = r.length(); i < n; i++) {
				h = 31 * h + r.charAt(i);
			}
		}
		return h;
	}
}
