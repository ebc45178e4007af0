package com.drabenix.xml.io;

 /**
 * Represents a string containing a prefix and a local name in XML namespace syntax (prefix:localname).
 */
class PrefixedLocalName {
  private static final String NAMESPACE_DECLERATION = "xmlns";
  private final String m_prefixedLocalNameString;
  private final String m_localNameString;
  private final String m_prefixString;

  /**
   * Creates a local name represented by the given prefixed local name string.
   * @param prefixedLocalName A string containing a prefix and a local name in XML namespace syntax (prefix:localname)
   */
  public PrefixedLocalName(final String prefixedLocalName) {
    m_prefixedLocalNameString = prefixedLocalName;
    // Only the first colon splits the name: "a:b:c" gives prefix "a" and local name "b:c". With no
    // colon, the prefix is "".
    int firstColon = prefixedLocalName.indexOf(':');
    if (firstColon >= 0) {
      m_prefixString = prefixedLocalName.substring(0, firstColon);
      m_localNameString = prefixedLocalName.substring(firstColon + 1);
    } else {
      m_prefixString = "";
      m_localNameString = prefixedLocalName;
    }
  }

  public boolean inDefualtNamespace() {
    return m_prefixString == "";
  }

  public boolean isNamespaceDecleration() {
    // True for "xmlns" on its own and for any name with "xmlns" as prefix or as local name.
    return getPrefix().equals(NAMESPACE_DECLERATION) || getLocalName().equals(NAMESPACE_DECLERATION);
  }

  public boolean isPrefixNamespaceDecleration() {
    return getPrefix().equals(NAMESPACE_DECLERATION);
  }

  public boolean isDefaultNamespaceDecleration() {
    // Only the bare "xmlns" name matches.
    return getPrefix().equals("") && getLocalName().equals(NAMESPACE_DECLERATION);
  }

  public String getPrefix() {
    return m_prefixString;
  }

  public String getLocalName() {
    return m_localNameString;
  }

  /**
   * {@inheritDoc}
   *
   * Returns this prefixedLocalName in XML namespace syntax ("prefix:localname").
   *
   */
  public String toString() {
    return m_prefixedLocalNameString;
  }
}
