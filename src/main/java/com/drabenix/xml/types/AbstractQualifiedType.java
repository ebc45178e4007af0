package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * A value made of a namespace URI and a local part: the attached text is
 * <code>prefix:local</code> or <code>local</code>, and the namespace bound to the prefix is
 * set afterwards. Values are equal when their namespaces (null equal to empty) and local parts
 * are; the prefix does not count.
 */
public abstract class AbstractQualifiedType extends TypedValue {

	private CharArrayReference m_namespaceURI;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId	the type id
	 */
	AbstractQualifiedType(int typeId) {
		super(typeId);
	}

	/**
	 * Sets the namespace bound to the prefix of the attached text. Attaching new text clears
	 * it again.
	 *
	 * @param namespaceURI	the namespace URI, copied; null for no namespace or an unbound
	 * 						prefix
	 */
	public void setNamespaceURI(CharArrayReference namespaceURI) {
		m_namespaceURI = (namespaceURI == null || namespaceURI.length() == 0) ? null
				: new CharString(namespaceURI.toString());
	}

	@Override
	int getFamily() {
		return getTypeId();
	}

	/**
	 * Accepts <code>local</code> or <code>prefix:local</code> with non-empty parts.
	 */
	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		int colon = s.indexOf(':');
		return s.length() > 0 && colon != 0 && colon != s.length() - 1 && s.indexOf(':', colon + 1) < 0;
	}

	/**
	 * Orders by namespace, no namespace first, then by local part.
	 */
	@Override
	int compareValue(TypedValue other) {
		AbstractQualifiedType that = (AbstractQualifiedType) other;
		String ns = namespace();
		String otherNs = that.namespace();
		int result = ns.compareTo(otherNs);
		return (result != 0) ? result : localPart().compareTo(that.localPart());
	}

	@Override
	int valueHash() {
		return 31 * namespace().hashCode() + localPart().hashCode();
	}

	@Override
	void textChanged() {
		m_namespaceURI = null;
	}

	private String namespace() {
		return (m_namespaceURI == null) ? "" : m_namespaceURI.toString();
	}

	/**
	 * The text after the first colon, or all of it.
	 */
	private String localPart() {
		String s = trim(toString());
		return s.substring(s.indexOf(':') + 1);
	}
}
