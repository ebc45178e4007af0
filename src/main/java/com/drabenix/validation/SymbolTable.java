package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Symbols are chained per bucket, and the bucket index is the unique id of the component name; the
 * newest entry sits at the head of its chain. The typed getters ask the basis first, so a basis
 * definition hides one with the same name here.
 */
public class SymbolTable implements ValidationDocument {

	private ValidationDocument		m_basis;

	protected final QNameTable		m_qNameTable;

	// Hash table for symbol.
	private SymbolTable.Entry[]		m_entries;

	/**
	 * Number of entries added, plus anonymous bases once compile has run; it sizes m_indexedById.
	 */
	private int						m_count;

	private int						m_errorCount;

	// Data structure used to offer fast access by id.
	private SchemaComponent[]		m_indexedById;

	/**
	 * Ids below this value belong to the basis; it is set when compiling.
	 */
	private int						m_indexBase;

	private static final int		DEFAULT_INITIAL_SIZE	= 128;

	public SymbolTable(QNameTable qNameTable) {
		this(qNameTable, DEFAULT_INITIAL_SIZE);
	}

	public SymbolTable(QNameTable qNameTable, int initialSize) {
		// initialSize must be greater than zero, since ensureCapacity grows the array only by
		// doubling.
		m_entries = new SymbolTable.Entry[initialSize];
		m_qNameTable = qNameTable;
		m_basis = BasicTypes.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.ValidationDocument#getSchemaLocations()
	 */
	public Iterator<SchemaLocation> getSchemaLocations() {
		return NullIterator.getInstance();
	}

	public void initContext(ValidationContext context) {
	}

	public final boolean containsErrors() {
		return m_errorCount != 0;
	}

	public Iterator<SchemaComponent> getComponents(int componentType, boolean global) {
		return new ComponentIterator(componentType, global);
	}

	public Iterator<SubstitutionGroup.Substitution> getSubstitutions(com.drabenix.util.xml.QName id) {
		return NullIterator.getInstance();
	}

	public final com.drabenix.util.xml.QNameTable getNameTable() {
		return m_qNameTable;
	}

	/**
	 * Add a component with its context, replacing an equal entry if present.
	 * 
	 * @param component component to add.
	 * @param context context of the component, null for a global declaration.
	 */
	public void add(SchemaComponent component, SchemaComponent context) {

		// Retrieve unique identifier of component name and insure that underlying mapping capacity suffices.
		int componentUniqueId = component.getName().getUniqueId();
		// Must run before m_entries is indexed, since a unique id can exceed the current length.
		ensureCapacity(componentUniqueId);

		// Create entry to add.
		SymbolTable.Entry co = new SymbolTable.Entry(component, context);
		// An entry with an equal component and context is updated in place and not counted again;
		// otherwise the new entry becomes the head of the chain.
		boolean found = false;
		if (m_entries[componentUniqueId] != null) {

			// Scan to find the same component name and context.
			for (SymbolTable.Entry o = m_entries[componentUniqueId]; o != null; o = o.m_next) {
				// Check if the same.
				if (co.equals(o)) {
					// Replace.
					o.m_component = component;
					o.m_context = context;
					found = true;
					break;
				}
			}

			// Put at the first.
			if (!found) {
				co.m_next = m_entries[componentUniqueId];
				m_entries[componentUniqueId] = co;
				m_count++; // + 1 component.
			}
		}
		else {
			m_entries[componentUniqueId] = co;
			m_count++; // + 1 component.
		}
	}

	public final Element getElement(com.drabenix.util.xml.QName id, SchemaComponent context) {

		// Try with the basis.
		Element element = m_basis.getElement(id, context);
		if (element == null)
			element = (Element) getComponent(id, Element.CLASS, context);
		return element;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drabenix.validation.ValidationDocument#getAllComponents(int)
	 */
	public final Map<QName, SchemaComponent> getAllComponents(int classId) {

		Map<QName, SchemaComponent> components = new HashMap<QName, SchemaComponent>();
		SchemaComponent context = null;
		for (int i = m_entries.length - 1; i >= 0; i--) {
			SymbolTable.Entry o = m_entries[i];
			if (o != null) {
				// Tail entries go in first so that the head entry, put next, wins on a name clash.
				// Context is not part of the key, so same-named local and global declarations
				// collapse into one map entry.
				checkRecursiveDeepEntries(o, classId, components);
				if (o.m_component.getClassId() == classId)
					components.put(o.m_component.getName(), o.m_component);
			}
		}

		return components;
	}

	private static void checkRecursiveDeepEntries(SymbolTable.Entry cell, int classId,
			Map<QName, SchemaComponent> m) {
		// The head is skipped here because the caller handles it.
		cell = cell.m_next;
		while (cell != null) {
			if (cell.m_component.getClassId() == classId)
				m.put(cell.m_component.getName(), cell.m_component);
			cell = cell.m_next;
		}
	}

	public final Attribute getAttribute(com.drabenix.util.xml.QName id, SchemaComponent context) {

		Attribute attribute = m_basis.getAttribute(id, context);
		if (attribute == null)
			attribute = (Attribute) getComponent(id, Attribute.CLASS, context);
		return attribute;
	}

	// ---------------------------------------------------------------------------
	// Global declaration
	// ---------------------------------------------------------------------------

	public SchemaComponent getType(QName name) {

		SchemaComponent component = null;
		if (name != null) {
			component = m_basis.getType(name);
			if (component == null)
				// Get SimpleType or Complex type.
				component = getComponent(name, ComplexType.CLASS, SimpleType.CLASS, null);
		}

		return component;
	}

	public final AttributeGroup getAttributeGroup(QName id) {
		AttributeGroup attributeGroup = m_basis.getAttributeGroup(id);
		if (attributeGroup == null)
			attributeGroup = (AttributeGroup) this.getComponent(id, AttributeGroup.CLASS, null);
		return attributeGroup;
	}

	public void compile(ValidationContext context) throws ValidationException {

		// Runs once. Resolution must precede compilation: it can create anonymous bases, and
		// m_count has to include them before doCompilePhase sizes m_indexedById.
		assert (m_indexedById) == null : "SymbolTable::compile(): symbol table should not be recompiled.";

		// Resolution phase.
		int anonymousTypes = doResolvePhase(context);

		assert isFullyResolved() : "SymbolTable::compile(): not fully resolved.";

		// Account for anonymous base types found during resolution.
		m_count += anonymousTypes;

		// Compilation phase.
		doCompilePhase(context);

		// Update error count.
		m_errorCount = context.getErrorCount();
	}

	/**
	 * @return Returns the nameTable.
	 */
	public final com.drabenix.util.xml.QNameTable getQNameTable() {
		return m_qNameTable;
	}

	/**
	 * Get according to its uniqueId a component.
	 * 
	 * @param id unique identifier
	 * @return component.
	 */
	public final SchemaComponent get(int id) {

		// According to the underlying type or symbol table.
		return (id < m_indexBase ? m_basis.get(id) : m_indexedById[id - m_indexBase]);
	}

	/**
	 * Return total number of components of the basis and the symbol table.
	 */
	public final int getComponentCount() {

		// After compile this includes anonymous bases, so it also bounds the ids handed out.
		return m_basis.getComponentCount() + m_count;
	}

	public Notation getNotation(QName qName) {
		return null;
	}

	/**
	 * Must be called before compile, which takes m_indexBase from the basis count.
	 */
	public final void setBasis(ValidationDocument basis) {
		assert basis != null : "SymbolTable::setBasis(): validationDocument is null.";
		m_basis = basis;
	}

	/**
	 * Look up a component by name and class id, within the given context and its bases.
	 * 
	 * @param name component name.
	 * @param classId component class id.
	 * @param context lookup context, null for a global declaration.
	 * @return matching component or null.
	 */
	public SchemaComponent getComponent(QName name, int classId, SchemaComponent context) {

		int componentUniqueId;
		SchemaComponent component = null;

		// Get the component unique id of the component name.
		componentUniqueId = name.getUniqueId();

		// Global declaration.
		if (context == null) {
			// Only entries with a null context, the same class id and an equal name match. An id
			// outside the array yields null, not an exception.
			SymbolTable.Entry o = (componentUniqueId >= 0 && componentUniqueId < m_entries.length ? m_entries[componentUniqueId]
					: null);
			while (o != null) {
				// Verify that id and component type are the same. In addition,
				// it must be a global
				// declaration.
				if (o.m_component.getClassId() == classId && o.m_context == null
						&& o.m_component.getName().equals(name))
					return o.m_component;
				o = o.m_next;
			}
			return component;
		}

		// Scanned by ancestor list of the current context.
		component = genericOverrideScan(name, classId, context, componentUniqueId);

		return component;
	}

	/**
	 * Walks the context and then each of its bases. For one context, an entry whose context has
	 * the same name id wins, and an entry with no context (id 0) is kept as a fallback.
	 */
	private SchemaComponent genericOverrideScan(QName name, int classId, SchemaComponent context,
			int componentUniqueId) {

		int contextUniqueId;

		// Prepare returned value.
		SchemaComponent component = null;

		// Exploration of base list.
		while (context != null) {
			// Get ancestor unique id.
			contextUniqueId = context.getName().getUniqueId();

			// Explorer entry list for this component unique id.
			SymbolTable.Entry o = (componentUniqueId >= 0 && componentUniqueId < m_entries.length ? m_entries[componentUniqueId]
					: null);
			while (o != null) {
				// Must be the same component type looked for.
				if (o.m_component.getClassId() == classId) {
					// Context unique id of the entry, 0 for a global declaration.
					int cuid = (o.m_context != null ? o.m_context.getName().getUniqueId() : 0);
					if (contextUniqueId == cuid) {
						// Matched.
						return o.m_component;
					}
					else if (cuid == 0)
						// Remind at least as default definition.
						component = o.m_component;
				}
				o = o.m_next;
			}

			// Update lookup context.
			context = context.getBase();
		}
		return component;
	}

	/**
	 * Accepts either of two class ids and takes the context by name. An exact context match
	 * returns at once; otherwise the last global entry in the chain is returned, which is the
	 * oldest one added.
	 */
	public SchemaComponent getComponent(QName name, int classIdA, int classIdB, QName qContext) {

		SchemaComponent cref = null; // Returned symbol table component
		// reference.
		int contextUniqueId = (qContext != null ? qContext.getUniqueId() : 0);

		// Get the component unique id of the component id.
		int componentUniqueId = name.getUniqueId();

		// Lookup in symbol table for the same id.
		SymbolTable.Entry o = (componentUniqueId < m_entries.length ? m_entries[componentUniqueId] : null);
		while (o != null) {
			int classId = o.m_component.getClassId();
			if (classId == classIdA || classId == classIdB) {
				// Get the context unique id.
				int cuid = (o.m_context != null ? o.m_context.getName().getUniqueId() : 0);

				if (contextUniqueId == cuid)
					return o.m_component;
				else if (cuid == 0)
					// Remind at least as default definition.
					cref = o.m_component;
			}
			o = o.m_next;
		}

		return cref;
	}

	/**
	 * Doubles until the id fits: with 128 slots and id 300, 256 is still too small, so the array
	 * becomes 512.
	 */
	private void ensureCapacity(int uniqueId) {

		if (uniqueId >= m_entries.length) {

			// Determine new array size.
			int newLength = m_entries.length << 1;
			while (newLength <= uniqueId)
				newLength <<= 1;

			// Copy old data to new array.
			SymbolTable.Entry[] newEntries = new SymbolTable.Entry[newLength];
			System.arraycopy(m_entries, 0, newEntries, 0, m_entries.length);

			// Update entry list.
			m_entries = newEntries;
		}
	}

	public final boolean isFullyResolved() {
		boolean fullyResolved = true;
		// Stops at the first unresolved component.
		for (int i = 0; fullyResolved && i < m_entries.length; i++) {
			for (SymbolTable.Entry o = m_entries[i]; fullyResolved && o != null; o = o.m_next) {
				fullyResolved = o.m_component.isResolved();
			}
		}
		return fullyResolved;
	}

	protected int doResolvePhase(ValidationContext context) throws ValidationException {

		SchemaComponent component;
		int anonymousTypes = 0;

		for (int i = 0; i < m_entries.length; i++) {
			for (SymbolTable.Entry o = m_entries[i]; o != null; o = o.m_next) {

				// Resolve component type.
				component = o.m_component;
				// Resolve may create an anonymous base. The test below must match the one in
				// doCompilePhase, because this count sizes m_indexedById.
				component.resolve(context);

				// Increment anonymous type count if it was created.
				if (component.getBase() != null && component.getBase().isAnonymous())
					anonymousTypes++;
			}
		}

		return anonymousTypes;
	}

	/**
	 * Ids continue after the basis. With 40 basis components, the first entry gets 40 and, if its
	 * base is anonymous, that base gets 41. Buckets are walked in the same order as in
	 * doResolvePhase.
	 */
	protected void doCompilePhase(ValidationContext context) throws ValidationException {

		m_indexedById = new SchemaComponent[m_count];
		m_indexBase = m_basis.getComponentCount();
		int componentUniqueId = m_indexBase;
		SchemaComponent component;

		for (int i = 0; i < m_entries.length; i++) {
			for (SymbolTable.Entry o = m_entries[i]; o != null; o = o.m_next) {

				// Compilation of component.
				component = o.m_component;
				component.compile(context, this, m_qNameTable);

				// Set unique id.
				component.setUniqueId(componentUniqueId);

				// Add entry to unique id list.
				m_indexedById[componentUniqueId - m_indexBase] = component;

				// Increment number of components of the symbol table.
				componentUniqueId++;

				// If base is anonymous.
				if (component.getBase() != null && component.getBase().isAnonymous()) {

					// Set unique id to anonymous base.
					component.getBase().setUniqueId(componentUniqueId);
					// The id was already incremented, so the base takes the slot right after its
					// component.
					m_indexedById[componentUniqueId - m_indexBase] = component.getBase();
					componentUniqueId++;
				}
			}
		}
	}

	/**
	 * Yields entries of one class id in bucket order, optionally only those with no context.
	 * next() returns null instead of throwing when exhausted.
	 */
	private final class ComponentIterator implements Iterator<SchemaComponent> {

		private final int					m_componentType;

		private int							m_index;

		private SymbolTable.Entry			m_entry;

		private SymbolTable.Entry			m_current;

		private final boolean				m_isGlobal;

		/**
		 * @param componentType class id of the components to iterate.
		 * @param global true to return global declarations only.
		 */
		private ComponentIterator(int componentType, boolean global) {

			m_componentType = componentType;

			// Starts at -1 so that the first advance reads bucket 0.
			m_index = -1;
			m_entry = null;
			m_current = null;
			m_isGlobal = global;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			// The fetched entry is cached, so a following next() returns it without advancing.
			if (m_current == null)
				m_current = nextComponent();
			return m_current != null;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public SchemaComponent next() {

			SchemaComponent component;

			// Retrieve current component.
			if (m_current != null) {
				component = m_current.m_component;
				m_current = null;
			}
			else {
				// Parse entry list.
				SymbolTable.Entry o = nextComponent();
				component = (o != null ? o.m_component : null);
			}

			return component;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			// Removal is not supported; with assertions disabled the call does nothing.
			assert false;
		}

		/**
		 * @return next matching entry, or null when exhausted.
		 */
		private SymbolTable.Entry nextComponent() {

			// Moves to the next bucket only when the current chain is used up; returns null after
			// the last bucket.
			while (true) {
				// Get next entry.
				if (m_entry == null && m_index + 1 < m_entries.length) {
					m_index++;
					m_entry = m_entries[m_index];
				}
				else if (m_entry == null)
					return null;
				else {

					SymbolTable.Entry o = m_entry;
					if (m_entry.m_component.getClassId() == m_componentType) {
						if (m_isGlobal && m_entry.m_context != null)
							// Do not return this component because not global.
							m_entry = m_entry.m_next;
						else {
							m_entry = m_entry.m_next;
							return o;
						}
					}
					else
						m_entry = m_entry.m_next;
				}
			}
		}
	}

	private static final class Entry {

		/*
		 * Symbol table component.
		 */
		private SchemaComponent	m_component;

		/**
		 * Component context.
		 */
		private SchemaComponent	m_context;

		/**
		 * Next cell which has same unique Id.
		 */
		private SymbolTable.Entry		m_next;

		/**
		 * Create an entry.
		 * 
		 * @param component Symbol table component.
		 * @param context Symbol table component's context.
		 */
		public Entry(SchemaComponent component, SchemaComponent context) {

			m_component = component;
			m_context = context;
			m_next = null;
		}

		/**
		 * Entries are equal when their components are equal and their contexts are both null or
		 * equal. This overloads Object.equals rather than overriding it, so collections do not use
		 * it.
		 */
		public boolean equals(SymbolTable.Entry o) {

			return (m_context != null ? (o.m_context != null ? m_component.equals(o.m_component)
					&& m_context.equals(o.m_context) : false) : (o.m_context != null ? false
					: m_component.equals(o.m_component)));
		}
	}

}
