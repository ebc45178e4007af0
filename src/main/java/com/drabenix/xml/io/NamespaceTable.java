package com.drabenix.xml.io;

import java.util.HashMap;
import java.util.Map;

/**
 * The NamespaceTable stores prefixes and their namespace URI.
 */
class NamespaceTable {
	/** The prefix of the default namespace. */
	public static final String DEFAULT_NAMESPACE_PREFIX = "";
	/** The value in case there is no namespace (currently represented by NULL) */
	public static final String NO_NAMESPACE = null;

	/** The root NamespaceTable.  */
	private static NamespaceTable ROOT_NAMESPACE_TABLE = new NamespaceTable(); 
	
	/** the parent NamespaceTable */
	private final NamespaceTable m_parentNamespaceTable;
	/** the stored prefixes */
	private final Map<String, String> m_prefixToURIMap = new HashMap<String, String>();
	
	/**
	 * Constructor. Uses the root namespace table as parent.
	 */
	public NamespaceTable() {
		// ROOT_NAMESPACE_TABLE is itself built by this constructor while the field is still null,
		// so the root's parent is null. Lookups stop at the root by identity and never reach that
		// null.
		m_parentNamespaceTable = ROOT_NAMESPACE_TABLE;
	}

	/**
	 * Constructor. 
	 * @param parentNamespaceTable the parent namespace table.
     */
	public NamespaceTable(NamespaceTable parentNamespaceTable) {
		m_parentNamespaceTable = parentNamespaceTable;
	}

	/**
	 * @return Returns the URI of the default namespace.
	 */
	public String getDefaultNamespaceURI() {
		return getNamespaceURI(DEFAULT_NAMESPACE_PREFIX);
	}
	
	public String getNamespaceURI(String namespacePrefix) {
		String namespaceURI = m_prefixToURIMap.get(namespacePrefix);
		// A prefix bound to null (NO_NAMESPACE) counts as bound here; only an unbound prefix makes
		// the lookup fall through to the parent.
		if (namespaceURI == null && !m_prefixToURIMap.containsKey(namespacePrefix)) {
			if (this != ROOT_NAMESPACE_TABLE) {
				namespaceURI = m_parentNamespaceTable.getNamespaceURI(namespacePrefix);
			}
		}
		
		return namespaceURI;
	}
	
	public void setNamespaceURI(String namespacePrefix, String namespaceURI) {
		// Binds only in this table; an existing binding for the prefix is replaced and parents
		// stay untouched.
		m_prefixToURIMap.put(namespacePrefix, namespaceURI);
	}
}
