/*
 * Collects XML Schema components while schema documents are read, turning raw attribute text from
 * element, attribute, type, attribute-group and notation declarations into components that it
 * registers through the inherited add method. Each bad attribute value is reported to the
 * ValidationContext, and the build then goes on with a default value. Every new component is
 * stamped with the current SchemaLocation, which newSource sets and revertTo restores, so callers
 * open a source before adding that document's components. Redefinitions and local elements with no
 * owning component are held aside until compile and the resolve and compile phase overrides
 * process them.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeGroup;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.Notation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SchemaDocumentType;
import com.drabenix.validation.SchemaLocation;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.TypeReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.simple.XSDNCName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchemaSymbolTable extends SymbolTable {
	protected SchemaContext m_schemaContext;
	/**
	 * Stays null until the first newSource call; while it is null, getSchemaLocations falls back
	 * to the superclass.
	 */
	private List<SchemaLocation> m_sources;
	private Map<QName, Notation> m_notations;
	/**
	 * Created lazily by redefine and read by compile; redefined components are not added to the
	 * table until compile runs.
	 */
	private List<SchemaComponent> m_redefinitions;
	private final SubstitutionGroup m_substitutionGroup;
	/**
	 * One counter shared by addAttributeGroup and addRedefinedAttributeGroup, so within this table
	 * no two groups created here share an id.
	 */
	private int m_attributeGroupUniqueId;
	/**
	 * Holds local elements added without an owning component; doResolvePhase resolves them and
	 * doCompilePhase compiles and then empties the list.
	 */
	private final List<Element> m_localElements;
	/**
	 * The source that new components are stamped with; null until newSource is first called, or
	 * after revertTo(null).
	 */
	private SchemaLocation m_schemaLocation;

	public SchemaSymbolTable(QNameTable qNameTable, SchemaContext schemaContext) {
		super(qNameTable);
		m_schemaContext = schemaContext;
		m_substitutionGroup = new SubstitutionGroup(this);
		m_localElements = new ArrayList<Element>();
	}

	public Iterator<SchemaLocation> getSchemaLocations() {
		return (m_sources != null) ? m_sources.iterator()
				: super.getSchemaLocations();
	}

	public final Notation getNotation(QName name) {
		assert name != null : "ValidationContext::getNotation(): name is null.";
		// The notation map is created on the first addNotation, so before that every lookup
		// returns null.
		if (m_notations != null) {
			return m_notations.get(name);
		}
		return null;
	}

	public void compile(ValidationContext context) throws ValidationException {
		if (m_redefinitions != null) {
			// resolve and check the redefinitions before the symbol table
			for (SchemaComponent component : m_redefinitions) {
				component.resolve(context);
				component.checkRedefinition(context);
				// The null owner is the same argument the global add methods pass, so each
				// redefinition joins the table only after it has resolved and passed its
				// redefinition check.
				add(component, null);
			}
		}
		super.compile(context);
	}

	public final Iterator<SubstitutionGroup.Substitution> getSubstitutions(QName name) {
		return m_substitutionGroup.getMappings(name);
	}

	protected int doResolvePhase(ValidationContext context)
			throws ValidationException {
		// The count is the superclass result plus one for each held local element whose base is
		// anonymous after resolving. For example, if the superclass returns 3 and two of the five
		// held elements have anonymous bases, the result is 5.
		int result = super.doResolvePhase(context);
		// Resolve the local elements and count their anonymous base types
		int size = m_localElements.size();
		for (int i = 0; i < size; i++) {
			Element element = m_localElements.get(i);
			element.resolve(context);
			if (element.getBase() != null && element.getBase().isAnonymous()) {
				result += 1;
			}
		}
		return result;
	}

	protected void doCompilePhase(ValidationContext context)
			throws ValidationException {
		QNameTable qNameTable = getQNameTable();
		// The size is read once, before the loop, and compile is not expected to add to the list
		// during the loop.
		int size = m_localElements.size();
		try {
			for (int i = 0; i < size; i++) {
				m_localElements.get(i).compile(context, this, qNameTable);
			}
		} finally {
			// The list is cleared even when an element's compile throws, so a later compile pass
			// never compiles these elements a second time. Local elements are compiled before the
			// superclass phase runs.
			m_localElements.clear();
		}
		super.doCompilePhase(context);
	}

	public final SubstitutionGroup getSubstitutionGroup() {
		return m_substitutionGroup;
	}

	public final SchemaComponent redefine(SchemaComponent component) {
		assert component != null;
		if (m_redefinitions == null) {
			m_redefinitions = new ArrayList<SchemaComponent>();
		}
		m_redefinitions.add(component);
		return component;
	}

	public Element addGlobalElement(ValidationContext context,
			CharArrayReference abstractAttr, CharArrayReference blockAttr,
			CharArrayReference defaultAttr, CharArrayReference finalAttr,
			CharArrayReference fixedAttr, CharArrayReference nameAttr,
			CharArrayReference nillableAttr, QName baseName) throws ValidationException {
		// A global element name is always qualified with the target namespace; there is no form
		// attribute to consult here.
		QName name = m_qNameTable.get(m_schemaContext.getTargetNamespace(),
				nameAttr);
		// Giving both default and fixed is reported, but both values are still passed to the
		// Element.
		if (defaultAttr != null && fixedAttr != null) {
			context.error(SchemaRepresentationConstraint
					.elementDefaultAndFixed(name.toString()));
		}
		// If a value fails to parse and context.error returns, the value stays at its default of 0
		// or false, and the element is still built.
		int constraint = 0;
		int block = 0;
		try {
			// Global and local elements pass true as the second argument, while createComplexType
			// passes false.
			block = m_schemaContext.blockSpec(blockAttr,
					true);
		} catch (ParseException e1) {
			context.error(SchemaComponentConstraint.elementBlockValue(name
					.toString(), blockAttr.toString()));
		}
		try {
			constraint = m_schemaContext.finalSpec(finalAttr);
		} catch (ParseException e1) {
			context.error(SchemaComponentConstraint.elementFinalValue(name
					.toString(), finalAttr.toString()));
		}
		boolean isAbstract = false;
		try {
			isAbstract = SchemaContext.parseBoolean(
					abstractAttr, false);
		} catch (ParseException e1) {
			context.error(SchemaComponentConstraint
					.invalidElementAbstract(name.toString(), abstractAttr
							.toString()));
		}
		// determine if the nillable attribute is set
		boolean isNullable = false;
		try {
			isNullable = SchemaContext.parseBoolean(nillableAttr, false);
		} catch (ParseException e1) {
			context
					.error(SchemaComponentConstraint.invalidElementNillable(
							name.toString(), nillableAttr.toString()));
		}
		Element element = new Element(name, isAbstract, constraint, block, defaultAttr, fixedAttr,
				isNullable, baseName != null ? new TypeReference(this,
						baseName) : null);
		element.setSchemaLocation(m_schemaLocation);
		// The duplicate check runs before add, so the new element is not found here. After the
		// error is reported, the element is still added.
		if (getElement(name, null) != null) {
			context.error(SchemaComponentConstraint.duplicateComponent(element
					.toString()));
		}
		add(element, null);
		return element;
	}

	public Element addLocalElement(ValidationContext context,
			SchemaComponent component, CharArrayReference blockAttr, CharArrayReference defaultAttr,
			CharArrayReference fixedAttr, CharArrayReference formAttr,
			CharArrayReference nameAttr, CharArrayReference nillableAttr,
			QName baseName) throws ValidationException {
		// A null name is skipped here, and only a local element's name is checked as an NCName in
		// this class.
		if (nameAttr != null && !XSDNCName.validate(nameAttr)) {
			context.error(SchemaComponentConstraint
				.elementNameInvalid(nameAttr.toString()));
		}

		QName mappedName;
		// For a qualified form, the element "a" in target namespace T maps to {T}a; otherwise it
		// maps to a with no namespace.
		if(m_schemaContext.elementForm(context, formAttr)){
			mappedName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), nameAttr);
		}
		else{
			mappedName = m_qNameTable.get(null, nameAttr);
		}
		QName name = mappedName;
		
		if (defaultAttr != null && fixedAttr != null) {
			context.error(SchemaRepresentationConstraint.elementDefaultAndFixed(name.toString()));
		}
		
		int block = 0;
		try {
			block = m_schemaContext.blockSpec(blockAttr, true);
		} catch (ParseException re) {
			context.error(SchemaComponentConstraint.elementBlockValue(name.toString(), blockAttr.toString()));
		}
		boolean isNullable = false;
		try {
			isNullable = SchemaContext.parseBoolean(nillableAttr, false);
		} catch (ParseException re) {
			context.error(SchemaComponentConstraint.invalidElementNillable(name.toString(), nillableAttr.toString()));
		}
		// A local element is never abstract and always has a final value of 0; only block,
		// nillable, default and fixed come from its attributes.
		Element element = new Element(name, false, 0, block, defaultAttr, fixedAttr, isNullable, 
									baseName != null ? new TypeReference(this, baseName) : null);
		element.setSchemaLocation(m_schemaLocation);
		// When there is an owner, the element is added under it at once; otherwise it waits in
		// m_localElements for the resolve and compile phases.
		if (component != null) {
			add(element, component);
		} else {
			m_localElements.add(element);
		}
		return element;
	}
	
	public Attribute addGlobalAttribute(
		ValidationContext context,
		CharArrayReference defaultAttr, CharArrayReference fixedAttr,
		CharArrayReference nameAttr, QName typeName) throws ValidationException {

		QName name = m_qNameTable.get(m_schemaContext.getTargetNamespace(), nameAttr);
		if(defaultAttr != null && fixedAttr != null) {
			context.error(SchemaRepresentationConstraint.attributeDefaultAndFixed(name.toString()));
		}
		
		// disallow the XMLNS identifier
		if (ValidationDocument.XMLNS_NAME.equals(nameAttr)) {
			context.error(SchemaComponentConstraint.xmlnsNotAllowed());
		}
		// disallow the XSI-based attributes
		if (ValidationDocument.XSI_URI.equals(m_schemaContext.getTargetNamespace())) {
			context.error(SchemaComponentConstraint.xsiNotAllowed(nameAttr.toString()));
		}
		// Global attributes always get use OPTIONAL, the use the local-attribute check accepts
		// alongside a default.
		Attribute attribute = new Attribute(name, 0, defaultAttr, fixedAttr, Attribute.OPTIONAL);
		attribute.setSchemaLocation(m_schemaLocation);
		if (typeName != null) {
			attribute.setBase(new TypeReference(this, typeName));
		}
		// Does another component with the same name already exist
		if (getAttribute(name, null) != null) {
			context.error(SchemaComponentConstraint.duplicateComponent(attribute.toString()));
		}
		add(attribute, null);
		return attribute;
	}

	public Attribute addLocalAttribute(
		ValidationContext context,
		SchemaComponent component, CharArrayReference defaultAttr,
		CharArrayReference fixedAttr, CharArrayReference formAttr, CharArrayReference nameAttr,
		QName typeName, CharArrayReference useAttr)
			throws ValidationException {

		QName mappedName;
		// A qualified local attribute takes the target namespace; if that namespace is the XSI
		// one, the name is reported here as well as by the later XSI check.
		if (m_schemaContext.attributeForm(context, formAttr)) {
			if(ValidationDocument.XSI_URI.equals(m_schemaContext
					.getTargetNamespace())) {
				context.error(SchemaRepresentationConstraint
						.invalidAttributeName(nameAttr.toString()));
			}
			mappedName = m_qNameTable.get(m_schemaContext.getTargetNamespace(), nameAttr);
		} else {
			// An unqualified name must not contain a colon; for example, "p:a" is reported, while
			// "a" maps to a with no namespace.
			if (nameAttr.indexOf(':') >= 0) {
				context.error(SchemaRepresentationConstraint
						.invalidAttributeName(nameAttr.toString()));
			}
			mappedName = m_qNameTable.get(null, nameAttr);
		}

		QName name = mappedName;
		int use = m_schemaContext.interpretUse(context, useAttr);

		
		// The use check needs an explicit use attribute, so an omitted use with a default is
		// accepted whatever interpretUse returns for null.
		if (defaultAttr != null) {
			if(fixedAttr != null) {
				context.error(SchemaRepresentationConstraint.attributeDefaultAndFixed(name.toString()));
			}
			// a default value requires an optional use
			if(useAttr != null && use != Attribute.OPTIONAL) {
				context.error(SchemaRepresentationConstraint.attributeDefaultAndUse(name.toString()));
			}
		}
		// disallow the XMLNS identifier
		if (ValidationDocument.XMLNS_NAME.equals(nameAttr)) {
			context.error(SchemaComponentConstraint.xmlnsNotAllowed());
		}
		// disallow the XSI-based attributes
		if (ValidationDocument.XSI_URI.equals(name.getNamespaceURI())) {
			context.error(SchemaComponentConstraint.xsiNotAllowed(name.toString()));
		}
		Attribute attribute = new Attribute(name, 0, defaultAttr, fixedAttr, use);
		attribute.setSchemaLocation(m_schemaLocation);
		if (typeName != null) {
			attribute.setBase(new TypeReference(this, typeName));
		}
		// No duplicate check is made for local attributes; the component argument may be null, and
		// it is passed to add unchanged.
		add(attribute, component);
		return attribute;
	}

	public SimpleType addGlobalSimpleType(ValidationContext context, CharArrayReference nameAttr, CharArrayReference finalAttr) throws ValidationException {
		SimpleType simpleType = createSimpleType(context, nameAttr, finalAttr);
		// Does another component with the same name already exist
		if (getType(simpleType.getName()) != null) {
			context.error(SchemaComponentConstraint.duplicateComponent(simpleType.toString()));
		}
		simpleType.setSchemaLocation(m_schemaLocation);
		add(simpleType, null);
		return simpleType;
	}

	public SimpleType addRedefinedSimpleType(ValidationContext context, CharArrayReference nameAttr, CharArrayReference finalAttr) throws ValidationException {
		// Redefined simple types skip the duplicate check and wait in m_redefinitions until
		// compile adds them.
		return (SimpleType)redefine(createSimpleType(context, nameAttr, finalAttr));
	}

	public ComplexType addGlobalComplexType(ValidationContext context, CharArrayReference abstractAttr, CharArrayReference blockAttr, CharArrayReference finalAttr, CharArrayReference mixedAttr, CharArrayReference nameAttr) throws ValidationException {
		ComplexType type =createComplexType(context, abstractAttr, blockAttr, finalAttr, mixedAttr, nameAttr);
		// Does another component with the same name already exist
		if (getType(type.getName()) != null) {
			context.error(SchemaComponentConstraint.duplicateComponent(type.toString()));
		}
		type.setSchemaLocation(m_schemaLocation);
		add(type, null);
		return type;
	}

	public ComplexType addRedefinedComplexType(
		ValidationContext context,
		CharArrayReference abstractAttr, CharArrayReference blockAttr,
		CharArrayReference finalAttr
	,
			CharArrayReference mixedAttr,
			CharArrayReference nameAttr) throws ValidationException {
		// Redefined complex types follow the same path as redefined simple types, created with the
		// same checks and deferred until compile.
		return (ComplexType)redefine(createComplexType(context, abstractAttr, blockAttr, finalAttr, mixedAttr, nameAttr));
	}

	public final void setSchemaContext(SchemaContext schemaContext) {
		m_schemaContext = schemaContext;
	}

	public final AttributeGroup addAttributeGroup(ValidationContext context, QName name) throws ValidationException {
		// On a duplicate, the existing group is returned unchanged and no id is used; only a newly
		// created group takes the next id. For example, the first two new groups get ids 0 and 1,
		// and a redefined group added next gets 2.
		AttributeGroup attrGroup = (AttributeGroup) getComponent(name, AttributeGroup.CLASS, null);
		if (attrGroup != null) {
			context.error(SchemaComponentConstraint.duplicateComponent(attrGroup.toString()));
		} else {
			attrGroup = new AttributeGroup(name);
			attrGroup.setSchemaLocation(m_schemaLocation);
			add(attrGroup, null);
			attrGroup.setUniqueId(m_attributeGroupUniqueId);
			m_attributeGroupUniqueId++;
		}
		return attrGroup;
	}

	public final AttributeGroup addRedefinedAttributeGroup(
		ValidationContext context,
		QName name) {
		AttributeGroup def = new AttributeGroup(name);
		def.setSchemaLocation(m_schemaLocation);
		def.setUniqueId(m_attributeGroupUniqueId);
		m_attributeGroupUniqueId++;
		redefine(def);
		return def;
	}

	public final void addNotation(Notation notation) {
		assert notation != null
			: "ValidationContext::addNotation(): notation is null.";
		if (m_notations == null) {
			m_notations = new HashMap<QName, Notation>();
		}
		// A notation with a name already in the map replaces the earlier one without any error.
		m_notations.put(notation.getName(), notation);
	}

	public SimpleType createSimpleType(
		ValidationContext context,
		CharArrayReference nameAttr,
		CharArrayReference finalAttr)
		throws ValidationException {
		if (nameAttr == null) {
			// The missing name is reported and processing goes on, so the type is still built with
			// whatever name the table returns.
			context.error(SchemaComponentConstraint.nameInGlobalSimpleType());
		} else {
			if (!XSDNCName.validate(nameAttr)) {
				context.error(SchemaComponentConstraint.simpleTypeNameInvalid(nameAttr.toString()));
			}
		}
		QName name = m_qNameTable.get(m_schemaContext.getTargetNamespace(), nameAttr);
		int finalSpec = 0;
		try {
			finalSpec = m_schemaContext.finalSpec(finalAttr);
		} catch (ParseException e1) {
			context.error(SchemaComponentConstraint.simpleTypeFinalValue(name.toString(), finalAttr.toString()));
		}
		SimpleType st = new SimpleType(name, finalSpec);
		st.setSchemaLocation(m_schemaLocation);
		return st;
	}

	public ComplexType createComplexType(ValidationContext context,
			CharArrayReference abstractAttr, CharArrayReference blockAttr, CharArrayReference finalAttr,
			CharArrayReference mixedAttr,
			CharArrayReference nameAttr) throws ValidationException {
		if (nameAttr == null) {
			context.error(SchemaComponentConstraint.nameInGlobalComplexType());
		} else if (!XSDNCName.validate(nameAttr)) {
				context.error(SchemaRepresentationConstraint.complexTypeNameInvalid(nameAttr.toString()));
		}
		// A complex type name is always qualified with the target namespace, the same as simple
		// types and global elements.
		QName name = m_qNameTable.get(m_schemaContext.getTargetNamespace(), nameAttr);
		int blockSpec = 0;
		int finalSpec = 0;
		try {
			blockSpec = m_schemaContext.blockSpec(blockAttr, false);
		} catch (ParseException e) {
			context.error(SchemaComponentConstraint.complexTypeBlockValue(name.toString(), blockAttr.toString()));
		}
		try {
			finalSpec = m_schemaContext.finalSpec(finalAttr);
		} catch (ParseException e) {
			context.error(SchemaComponentConstraint.complexTypeFinalValue(name.toString(), finalAttr.toString()));
		}
		boolean isAbstract = false;
		try {
			isAbstract = SchemaContext.parseBoolean(
					abstractAttr, false);
		} catch (ParseException e1) {
			context
					.error(SchemaComponentConstraint
							.invalidComplexTypeAbstract(name.toString(),
									abstractAttr.toString()));
		}
		boolean isMixed = false;
		try {
			isMixed = SchemaContext.parseBoolean(
					mixedAttr, false);
		} catch (ParseException e2) {
			context.error(SchemaComponentConstraint.invalidComplexTypeMixed(name.toString(), mixedAttr.toString()));
		}
		// Parse failures leave 0 or false, so a type with a bad block value is still built, with a
		// block value of 0.
		ComplexType ct = new ComplexType(name, isAbstract, isMixed, finalSpec, blockSpec);
		ct.setSchemaLocation(m_schemaLocation);
		return ct;
	}
	
	public final SchemaLocation getSchemaLocation() {
		return m_schemaLocation;
	}

	public final SchemaLocation newSource(CharArrayReference schemaLocation, List<CharArrayReference> namespaceLocations) {
		// Only the first namespace location is kept, and an empty list gives null; for example, a
		// list of [A, B] records only A.
		return newSource(schemaLocation, namespaceLocations.isEmpty() ? null : namespaceLocations.get(0));
	}

	public final SchemaLocation newSource(CharArrayReference schemaLocation, CharArrayReference namespaceLocation) {
		if (m_sources == null) {
			m_sources = new ArrayList<SchemaLocation>();
		}
		// Each call appends a new location and makes it current; earlier ones stay in m_sources,
		// and revertTo can make them current again.
		m_schemaLocation = new SchemaLocation(schemaLocation, namespaceLocation, SchemaDocumentType.XML_SCHEMA);
		m_sources.add(m_schemaLocation);
		return m_schemaLocation;
	}

	public final void revertTo(final SchemaLocation location) {
		// Only null or a location made earlier by newSource may be restored; this is checked only
		// when assertions are on.
		assert (location == null) ||
			((m_sources != null) && m_sources.contains(location));
		m_schemaLocation = location;
	}
	
	public final void setDefaultPrefix(CharArrayReference prefix) {
		// With no current source, the prefix is ignored; otherwise it goes to the current location
		// only, not to earlier sources.
		if (m_schemaLocation != null) {
			m_schemaLocation.setDefaultPrefix(prefix != null ? prefix.copy(true) : null);
		}
	}
}
