package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.key.KeyPatternMatcher;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidationElement;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.nodes.AttributeMetaNode;
import com.drabenix.xml.types.TypedValueFactory;

import java.util.Collection;
import java.util.Iterator;

/**
 * Checks attribute use for one schema component. Before compile() the attributes live in an
 * AttributeGroup; afterwards they are a flat array. Required attributes, duplicates and existence
 * are tracked in bit vectors indexed by QName unique id.
 */
public class AttributeModel
{

	/**
	 * The parent schema component.
	 */
	private final SchemaComponent m_parent;

	/**
	 * The attribute group element subcomponent.
	 * Only used at schema-constraint (pre-compile) time.
	 */
	private final AttributeGroup m_group;

	/**
	 * The compiled list of attributes, in order of appearance.
	 */
	private Attribute m_attributes[];

	/**
	 * The count of the attributes in the array.
	 */
	private int m_count;

	/**
	 * The set of <b>required</b> attributes for this type definition model.
	 */
	private BitVector m_required;

	/**
	 * The compiled attribute wildcard associated with this model.
	 */
	private WildcardModel m_wildcard;

	/**
	 * Flag indicates if the attribute model contains any default attributes.
	 */
	private boolean m_containsDefaults;

	/**
	 * The compilation status.
	 */
	private boolean m_isCompiled;

	/**
	 * Flag indicates if any attribute imply white space normalization
	 */
	private boolean m_hasWhiteSpaceNormalization;

	/**
	 * Default size to set the initial attribute array.
	 */
	private static final int DEFAULT_INITIAL_SIZE = 8;

	/**
	 * The string representation of the local namespace.
	 */
	private static final String LOCAL = "{local}";

	/**
	 * Representation of the xmlns
	 */
	private static final CharString XMLNS = new CharString("xmlns");

	/**
	 * Creates a new <code>AttributeModel</code> with the specified parent.
	 * @param parent the parent schema component
	 */
	public AttributeModel(SchemaComponent parent) {
		this(parent, DEFAULT_INITIAL_SIZE);
	}

	/**
	 * Creates a new <code>AttributeModel</code> with the specified parent.
	 * @param parent the parent schema component
	 * @param wildcard the attribute wildcard model
	 */
	public AttributeModel(SchemaComponent parent, WildcardModel wildcard) {
		this(parent, DEFAULT_INITIAL_SIZE);
		setWildcardModel(wildcard);
	}

	/**
	 * Creates a new <code>AttributeModel</code> with the specified parent
	 * and initial size for the attributes array.
	 * @param parent the parent schema component
	 * @param initialSize the initial size of attributes
	 */
	public AttributeModel(SchemaComponent parent, int initialSize) {
		// m_group exists from construction, so add() and the pre-compile lookups work before
		// compile().
		m_parent     = parent;
		m_attributes = new Attribute[initialSize];
		m_count      = 0;
		m_wildcard   = null;
		m_group      = new AttributeGroup();
		m_required   = new BitVector();
	}

	/**
	 * Returns <code>true</code> if this model contains the specified
	 * attribute name.
	 * @param name the qualified name of the attribute to query
	 * @return <code>true</code> if the qualified name is found;
	 * 			<code>false</code> otherwise
	 */
	public final boolean contains(QName name) {
		boolean found = false;

		// Once compiled, names are compared by reference (==), so only the same QName instance
		// matches. getAttribute() uses equals() instead.
		if (m_isCompiled) {
			for (int i = 0; i < m_count; i++) {
				if (m_attributes[i].getName() == name) {
					return true;
				}
			}
		}
		else {
			// Before compilation the answer comes from the group; m_attributes is still empty
			// then.
			found = m_group.contains(name);
		}
		return found;
	}

	/**
	 * Finds the attributes that match the specified qualified name.
	 * Results are stored in the specified collection.
	 * @param result output collection of attributes
	 * @param name the qualified name of the attribute to query
	 * @param component the component requesting the find
	 * @return <code>true</code> if any attributes are found; 
	 * 			<code>false</code> otherwise
	 */
	public final boolean find(Collection<Attribute> result, QName name,
			              SchemaComponent component)
	{
		// Every match is appended and the collection is never cleared, so results add to whatever
		// the caller already holds. A name can match several attributes.
		assert result != null : "AttributeModel::find(): result is null.";
		boolean found = false;

		for (int i = 0; i < m_count; i++) {
			Attribute attribute = m_attributes[i];
			if (attribute.matches(name, component)) {
				result.add(attribute);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Adds an attribute model schema component.
	 * Attribute model schema components are attribute and attribute 
	 * group references.
	 * @param component
	 */
	public final void add(SchemaComponent component) {
		m_group.add(component);
	}

	/**
	 * Recompiles the attribute model.
	 * @param context
	 * @throws ValidationException
	 */
	public final void recompile(ValidationContext context)
		throws ValidationException
	{
		// Only the flag is reset; m_count is kept. A model that already holds attributes therefore
		// skips flattening and reruns only the duplicate, ID and required checks.
		m_isCompiled = false;
		compile(context);
	}

	/**
	 * Compiles the attribute model.
	 * <p>
	 * Attribute groups components are flattened and replaced in the
	 * attribute list. Wildcard components are also merged.
	 * <p>
	 * Once compiled, this attribute model is used completely for validation.
	 * Pre-compiled, an external <code>AttributeGroup</code> represents the
	 * list of all attribute model components; this
	 * efficiently reduces memory when flattening the attribute declaration
	 * tree down into an array.
	 * @param context the validation context
	 * @throws ValidationException propagates exceptions during validation
	 */
	public final void compile(ValidationContext context)
		throws ValidationException
	{
		if (!m_isCompiled) {
			// The flag is set before the work starts, so a nested compile() of the same model
			// returns at once instead of recursing.
			m_isCompiled = true;
			// Flattening happens only into an empty array. When extend() has already filled the
			// array, the existing order is kept.
			if (m_count == 0)
			{
				AttributeGroup.Iterator iterator =
					m_group.getAttributes(context);
				while (iterator.hasNext()) {
					Attribute attribute = (Attribute)iterator.next();
					// The group iterator can yield null entries; they are skipped and not counted.
					if (attribute != null) {
						// test any attributes for white space normalization
						ValidationFacet facet = attribute.getValidationFacet();
						if (facet == null) {
							// An attribute with no facet of its own uses its base type's facet.
							// The assertion needs one of the two to exist.
							facet = attribute.getBase().getValidationFacet();
						}
						assert facet != null;

						m_hasWhiteSpaceNormalization |=
							facet.impliesWhiteSpaceNormalization();

						// The capacity is checked before every store, so the array grows as the
						// group is walked.
						ensureCapacity();
						m_attributes[m_count] = attribute;
						m_count++;

						// check if we have any default attributes
						if (attribute.getDefaultValue() != null) {
							m_containsDefaults = true;
						}
					}
				}
				//
				// resolve the wildcard of this attribute model
				//
				if (m_wildcard != null) {
					// A wildcard set earlier by the constructor or extend() is merged with the
					// group's wildcard; it is not replaced.
					m_wildcard = m_wildcard.merge(
						context, m_group.getWildcardModel(context));
				}
				else {
					m_wildcard = m_group.getWildcardModel(context);
				}
			}

			// Track the QName unique ids of the attributes
			// to check for attribute collisions.
			BitVector bits = new BitVector();

			// Only the first ID-derived attribute is kept here. Each later one is reported
			// together with that first one.
			Attribute idAttribute = null;
			for (int i = 0; i < m_count; i++) {
				QName name = m_attributes[i].getName();
				int id    = name.getUniqueId();
				// A duplicate is reported but still left in the array. Name lookups always stop at
				// the first entry with that name.
				if (bits.test(id)) {
					// got an attribute collision
					context.error(
						SchemaComponentConstraint.duplicateAttribute(
							getParentAsString(), m_attributes[i].toString()));
				}
				bits.set(id);

				// check if it's derived from ID
				if (m_attributes[i].isDerivedFromID()) {
					// found two or more
					if (idAttribute != null) {
						context.error(
							SchemaComponentConstraint.multipleIDAttributes(
								getParentAsString(), idAttribute.toString(),
								m_attributes[i].toString()));
					}
					else {
						idAttribute = m_attributes[i];
					}
				}

				// fill the attribute compilation record for required attributes
				if (m_attributes[i].getCardinality() == Attribute.REQUIRED) {
					// m_required bits are only ever set, never cleared, so a recompile cannot drop
					// a required name.
					m_required.set(name.getUniqueId());
				}
			}
		}
	}

	// ====================================================================
	//
	// Validation Methods
	//
	// ====================================================================

	/**
	 * Validates the specified attribute against this attribute
	 * model.  If the specified attribute does not exist in this
	 * attribute model, then the attribute is searched for in the
	 * current validation document and if found, validated against this model.
	 * @param context the validation context
	 * @param document the element using this attribute model
	 * @param name the attribute qualified name
	 * @param normalizedValue the attribute <b>normalized</b> value
	 * @param existence bit vector used to track the attributes previously
	 *                  validated
	 * @param annotation the type annotation of the attribute
	 * @throws ValidationException propagates exceptions during validation
	 */
	public void validate(
		ValidationContext context, ValidationDocument document, QName name,
		CharArrayReference normalizedValue,
		BitVector existence, TypeAnnotation annotation)
		throws ValidationException
	{
		assert document != null : "AttributeModel::validate(): validationDocument is null.";
		assert name != null : "AttributeModel::validate(): name is null.";
		assert existence != null : "AttributeModel::validate(): existence is null.";
		assert annotation != null : "AttributeModel::validate(): typeAnnotation is null.";

		// REVIEW: conditionally disable/enable XSI attributes.
		if (annotation.isSpecialAttribute()) {
			// Special attributes return early and never set a bit in existence, so they play no
			// part in checkIsComplete().
			annotation.preserveValue();
			return;
		}

		//
		// Find the attribute of the specified name. If it exists then
		// make sure that it has a valid value and that the value is
		// valid according to the type of the attribute.
		// Otherwise, if there is an attribute wildcard, use it to check for
		// a global schema attribute
		//
		Attribute attribute = getAttribute(name);
		// Lookup is by equals() on the name. Only declared attributes that are not prohibited mark
		// existence; wildcard matches never do.
		if (attribute != null)
		{
			if (attribute.getCardinality() == Attribute.PROHIBITED) {
				context.error(
					ValidationConstraint.prohibitedAttribute(
						name.toString(), getParentAsString()));
			}
			else {
				// reset the type information
				annotation.reset();

				// validate the attribute
				if (normalizedValue != null) {
					attribute.validateSemantics(
						context, normalizedValue, annotation);
				}
				else {
					// With no value, only the schema type is recorded and no semantic check runs
					// (see validateNoValue).
					annotation.setSchemaType(attribute.getBase());
				}

				// record it in the collection of existence
				existence.set(name.getUniqueId());
			}
		}
		else if (m_wildcard != null) {
			if (m_wildcard.containsURI(name.getNamespaceURI())) {
				// Any processing model other than strict or lax accepts the attribute with no
				// lookup and no error.
				int processContents = m_wildcard.getProcessingModel();
				// 0: strict, 2: lax
				if (processContents == 0 ||
					processContents == 2)
				{
					// search global schema attributes
					Attribute schemaAttribute =
						document.getAttribute(name, null);
					if (schemaAttribute != null) {
						// validate the attribute here
						if (normalizedValue != null) {
							schemaAttribute.validateSemantics(
								context, normalizedValue, annotation);
						}
						else {
							annotation.setSchemaType(
								schemaAttribute.getBase());
						}
					}
					else
					{
						// error, if lax then continue
						if (processContents != 2) {
							context.error(
								ValidationConstraint.unknownAttribute(
									name.toString(), getParentAsString()));
						}
					}
				}
			}
			else
			{
				// attribute wildcard namespace failure
				CharArrayReference namespaceURI = name.getNamespaceURI();
				context.error(ValidationConstraint.illegalNamespaceURI(
					(namespaceURI != null) ? namespaceURI.toString() :LOCAL,
					getParentAsString(), name.getLocalName().toString()));
			}
		}
		else {
			// incomplete schema for unknown attribute
			context.error(
				ValidationConstraint.unknownAttribute(
					name.toString(), getParentAsString()));
		}

		// make sure to save the value...
		annotation.preserveValue();
	}

	/**
	 * Validates the specified attribute and verifies the attribute
	 * is valid, without placing a value.
	 * @see com.drabenix.validation.AttributeModel#validate(ValidationContext, ValidationDocument, QName, CharArrayReference, BitVector, TypeAnnotation)
	 */
	public void validateNoValue(ValidationContext context, ValidationDocument document,
				QName name, BitVector existence, TypeAnnotation annotation) throws ValidationException
	{
		validate(context, document, name, null, existence, annotation);
	}

	/**
	 * Completes the validation of the attribute model by checking
	 * the attribute cardinality.
	 * @param context the validation context
	 * @param existence the found attributes during validation
	 * @throws ValidationException propagates exceptions during validation
	 */
	public void checkIsComplete(ValidationContext context, BitVector existence)
		throws ValidationException
	{
		// keep only the found attributes that are required
		existence.intersectLocal(m_required);
		// The common case, where every required attribute is present, skips the loop.
		if (!existence.equals(m_required)) {
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];
				QName name = m_attributes[i].getName();

				if (!existence.test(name.getUniqueId()) &&
					m_required.test(name.getUniqueId()) &&
					attribute.getDefaultValue() == null)
				{
					context.error(
						ValidationConstraint.missingAttribute(
							name.toString(), getParentAsString()));
				}
			}
		}
	}

	/**
	 * Records any default attributes.
	 * @param context the validation context
	 * @param element the parent element
	 * @param tracking the qualified name table for namespace maintainance
	 * @param existence the existence of attributes
	 * @param output the output sequence
	 * @param indexAttribute the storage index
	 * @param depth the storage depth
	 * @return the number of default attributes written to the sequence
	 * @throws TLException propagates exceptions during validation
	 */
	public int reportDefault(
		ValidationContext context, ValidationElement element,
		QNameTable tracking, BitVector existence, OutputSequence output,
		int indexAttribute, int depth)
		throws TLException
	{
		int count = 0;
		// Each default attribute missing from existence is written. A namespace declaration is
		// written first when its namespace URI has no in-scope prefix.
		if (m_containsDefaults) {
			// Namespace declarations and attributes share one index counter. Example:
			// indexAttribute 4 and one default needing a new prefix puts the namespace at 4 and
			// the attribute at 5. The returned count is still 1, because only attributes are
			// counted.
			int indexNamespace = indexAttribute;

			// store the default attributes
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];

				// write an attribute event for each default value
				// of an attribute that is not otherwise specified
				QName name = attribute.getName();
				CharArrayReference value = attribute.getDefaultValue();
				if (value != null && !existence.test(name.getUniqueId())) {
					count++;

					// set up type-information
					TypeAnnotation annotationSchema = new TypeAnnotation();
					annotationSchema.setSchemaType(attribute.getBase());
					annotationSchema.makeDefaultAttribute();

					// write necessary namespace reference
					CharArrayReference qualifier = name.getNamespaceURI();
					PrefixMapping prefixMapping = context.getInScopePrefixes();

					// find a prefix for the namespace URI
					CharArrayReference prefix =
						prefixMapping.resolveReverse(qualifier, true);
					// A new prefix is generated and declared only for a non-null namespace URI. An
					// attribute with no namespace is written unprefixed.
					if (prefix == null) {
						// unresolved qualifier
						if (qualifier != null) {
							prefix = prefixMapping.addGenerated(
								null, qualifier, depth);
							output.storeNamespace(
								indexNamespace++, prefix, qualifier,
								depth, null, true);
						}
					}
					else {
						// resolve the null namespace
						if (prefix.length() == 0) {
							// A zero-length prefix is passed on as null, so the attribute is
							// written without a prefix.
							prefix = null;
						}
					}

					// check for external subset
					if (context.isStandalone() && attribute.isExternalSubset()) {
						context.error(
							DTDConstraint.defaultAttributeExternalSubset(
								attribute.getName().toString(),
								element.getName().toString()));
					}

					// write the default attribute
					output.storeAttribute(
						indexNamespace++, prefix,
						(tracking != null) ? tracking.add(name) : name,
						value, depth, annotationSchema, null, true);
				}
			}
		}
		return count;
	}

	/**
	 * Writes any default attributes.
	 * @param context the validation context
	 * @param element the parent element
	 * @param nameTable the qualified name table for namespace maintainance
	 * @param existence the existence of attributes
	 * @param attributes the attribute entry point
	 * @param depth the attribute depth
	 * @return the number of default attributes written to the sink
	 * @throws TLException propagates exceptions during validation
	 */
	public int reportDefault(
		ValidationContext context, ValidationElement element, QNameTable nameTable,
		BitVector existence, Attributes attributes,
		int depth) throws TLException
	{
		// Unlike the other overloads, this count includes each namespace declaration added, not
		// just the default attributes.
		int count = 0;
		if (m_containsDefaults) {
			// store the default attributes
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];

				// write an attribute event for each default value
				// of an attribute that is not otherwise specified
				QName name = attribute.getName();
				CharArrayReference value = attribute.getDefaultValue();
				if (value != null && !existence.test(name.getUniqueId())) {
					// set up type-information
					TypeAnnotation annotationSchema = new TypeAnnotation();
					annotationSchema.setSchemaType(attribute.getBase());
					annotationSchema.makeDefaultAttribute();

					// write necessary namespace reference
					CharArrayReference qualifier = name.getNamespaceURI();
					PrefixMapping prefixMapping = context.getInScopePrefixes();

					// find a prefix for the namespace URI
					CharArrayReference prefix =
						prefixMapping.resolveReverse(qualifier, true);
					if (prefix == null) {
						// unresolved qualifier
						if (qualifier != null) {
							prefix = prefixMapping.addGenerated(
								null, qualifier, depth);
							attributes.addNamespace(
								prefix, qualifier, depth, '"');
							// increment number of namespace attributes
							count++;
						}
					}
					else {
						// resolve the null namespace
						if (prefix.length() == 0) {
							prefix = null;
						}
					}

					// check for external subset
					if (context.isStandalone() && attribute.isExternalSubset()) {
						context.error(
							DTDConstraint.defaultAttributeExternalSubset(
								attribute.getName().toString(),
								element.getName().toString()));
					}

					// write the default attribute
					attributes.add(
						prefix,
						(nameTable != null) ? nameTable.add(name) : name,
						value, depth, annotationSchema, '"');
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Writes any default attributes.
	 * @param context the validation context
	 * @param element the parent element
	 * @param nameTable the qualified name table for namespace maintainance
	 * @param existence the existence of attributes
	 * @param output the output sequence
	 * @param node the node used to write each namespace
	 * @param depth the attribute depth
	 * @return the number of default attributes written to the output
	 * @throws TLException propagates exceptions during validation
	 */
	public int reportDefault(
		ValidationContext context, ValidationElement element, QNameTable nameTable,
		BitVector existence, NodeOutputSequence output,
		AttributeMetaNode node, int depth) throws TLException
	{
		int count = 0;
		if (m_containsDefaults) {
			// write the default attributes
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];

				// write an attribute event for each default value
				// of an attribute that is not otherwise specified
				QName name = attribute.getName();
				CharArrayReference value = attribute.getDefaultValue();
				if (value != null && !existence.test(name.getUniqueId())) {
					// Only default attributes are counted here; namespace declarations written
					// through the node are not.
					count++;

					// set up type-information
					TypeAnnotation annotationSchema = new TypeAnnotation();

					// write necessary namespace reference
					CharArrayReference qualifier = name.getNamespaceURI();
					PrefixMapping prefixMapping = context.getInScopePrefixes();

					// find a prefix for the namespace URI
					CharArrayReference prefix =
						prefixMapping.resolveReverse(qualifier, true);
					if (prefix == null) {
						// unresolved qualifier
						if (qualifier != null) {
							prefix = prefixMapping.addGenerated(
								null, qualifier, depth);

							annotationSchema.setSchemaType(
								BasicTypes.XS_ANY_SIMPLE_TYPE);
							annotationSchema.makeNamespaceAttribute();

							// write the default namespace using a temporary node
							node.setPrefix(prefix);

							// find the default attribute name to prevent duplication
							QName attributeName;
							if (nameTable != null) {
								// A prefixed declaration is named by the prefix with the
								// NULL_REFERENCE namespace; otherwise it is named xmlns. Taking
								// the name from the table reuses the existing QName rather than
								// creating a new one.
								attributeName = (prefix != null) ?
									nameTable.get(CharArrayReference.NULL_REFERENCE, prefix) :
									nameTable.get(null, XMLNS);
							}
							else {
								attributeName = (prefix != null) ?
									new QName(CharArrayReference.NULL_REFERENCE, prefix) :
									new QName(null, XMLNS);
							}
							node.setQName(attributeName);
							node.setValue(qualifier);
							node.setDepth(depth);
							node.setTypeAnnotation(annotationSchema);
							node.setIsComplete(true);
							output.storeNamespace(node);
						}
					}
					else {
						// resolve the null namespace
						if (prefix.length() == 0) {
							prefix = null;
						}
					}

					// check for external subset
					if (context.isStandalone() && attribute.isExternalSubset()) {
						context.error(
							DTDConstraint.defaultAttributeExternalSubset(
								attribute.getName().toString(),
								element.getName().toString()));
					}

					// write the default attribute
					annotationSchema.setSchemaType(attribute.getBase());
					annotationSchema.makeDefaultAttribute();
					node.setPrefix(prefix);
					node.setQName((nameTable != null) ? nameTable.add(name) : name);
					node.setValue(value);
					node.setDepth(depth);
					node.setTypeAnnotation(annotationSchema);
					node.setIsComplete(true);
					output.storeAttribute(node);
				}
			}
		}
		return count;
	}

	/**
	 * Writes any default attributes to the active rules in the
	 * key pattern matcher.
	 * @param keyPatternMatcher the key pattern matcher used for writing
	 *                          active key fields in the event stream
	 * @param existence the existence of attributes
	 * @return the number of default attributes written
	 * @throws ValidationException propagates exceptions during validation
	 */
	public int reportDefault(
		KeyPatternMatcher keyPatternMatcher, BitVector existence)
		throws ValidationException
	{
		assert keyPatternMatcher != null : "AttributeModel::reportDefault(): keyPatternMatcher is null.";
		int count = 0;
		if (m_containsDefaults) {
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];

				// maintain the name to check if it is specified
				QName name = attribute.getName();
				CharArrayReference value = attribute.getDefaultValue();
				if (value != null && !existence.test(name.getUniqueId())) {
					count++;

					// The default value is passed as a typed value built from the attribute's
					// basic type, so key fields see the same value as if it were present.
					keyPatternMatcher.attribute(name,
						TypedValueFactory.typedValueFor(
							attribute.getBasicType(), value));
				}
			}
		}
		return count;
	}

	/**
	 * Executes attribute canonicalization for the specified attributes
	 * and fills in any default values.
	 * @param attributes the attributes to canonicalize
	 * @param depth the attribute depth
	 * @param existence the bits for checking attribute existence
	 * @return the number of default attributes written
	 */
	public int canonicalize(Attributes attributes, int depth, BitVector existence)
	{
		assert attributes != null;
		assert existence != null;

		int count = 0;
		// The length is read before any defaults are appended, so neither loop below visits the
		// added defaults.
		final int length = attributes.getLength();

		// Only existing attributes are normalized. Defaults appended later are stored exactly as
		// declared.
		if (m_hasWhiteSpaceNormalization) {
			// white space normalization (other than collapse) does not
			// require a change in type.
			for (int i = 0; i < length; i++) {
				Attribute attribute = getAttribute(attributes.getQName(i));
				if (attribute != null) {
					// test any attributes for white space normalization
					ValidationFacet facet = attribute.getValidationFacet();
					if (facet == null) {
						facet = attribute.getBase().getValidationFacet();
					}
					assert facet != null;
					if (facet.impliesWhiteSpaceNormalization()) {
						attributes.setValue(
							i, facet.normalize(attributes.getValue(i)));
					}
				}
			}
		}

		if (m_containsDefaults) {
			// create the list of existing attributes
			existence.clear();
			for (int i = 0; i < length; i++) {
				QName name = attributes.getQName(i);
				existence.set(name.getUniqueId());
			}
			// for each defined attribute, check for existence
			for (int i = 0; i < m_count; i++) {
				Attribute attribute = m_attributes[i];

				// maintain the name to check if it is specified
				QName name = attribute.getName();
				CharArrayReference value = attribute.getDefaultValue();
				if (value != null && !existence.test(name.getUniqueId())) {
					count++;

					// create and set the type information on the default attribute
					TypeAnnotation annotationSchema = new TypeAnnotation();
					annotationSchema.setSchemaType(attribute.getBase());
					annotationSchema.makeDefaultAttribute();

					// add the default attribute
					attributes.add(null, name, value, depth, annotationSchema, '"');
				}
			}
		}
		return count;
	}

	/**
	 * Executes attribute canonicalization for the specified attributes
	 * and fills in any default values.
	 * @param attributes the attributes to canonicalize
	 * @param depth the attribute depth
	 * @return the number of default attributes written
	 */
	public final int canonicalize(Attributes attributes, int depth)
	{
		// A fresh bit vector is used, so the caller does not need to provide one.
		return canonicalize(attributes, depth, new BitVector());
	}

	/**
	 * Validates the attributes in a start-element.
	 * @param context the validation context
	 * @param document the validation document for schema lookups
	 * @param attributes the attributes from the start-element to validate
	 * @throws ValidationException propagates exceptions during validation
	 *
	 * @see com.drabenix.validation.AttributeModel#validate(ValidationContext,ValidationDocument,QName,CharArrayReference,BitVector,TypeAnnotation)
	 * @see com.drabenix.validation.AttributeModel#checkIsComplete(ValidationContext,BitVector)
	 */
	public void validate(
		ValidationContext context,
		ValidationDocument document, Attributes attributes)
		throws ValidationException
	{
		assert document != null : "AttributeModel::validate(): validationDocument is null.";
		assert attributes != null : "AttributeModel::validate(): attributes is null.";

		//
		// validate each attribute
		//
		BitVector existence = new BitVector();
		final int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			validate(
				context, document,
				attributes.getQName(i), attributes.getValue(i),
				existence, attributes.getTypeAnnotation(i));
		}
		checkIsComplete(context, existence);
	}

	// ====================================================================
	//
	// Model Methods
	//
	// ====================================================================

	/**
	 * Sets the wildcard that applies to this attribute model.
	 * @param wildcard the compiled wildcard model
	 */
	public final void setWildcardModel(WildcardModel wildcard) {
		m_wildcard = wildcard;
	}

	/**
	 * Extends this <code>AttributeModel</code> by the specified
	 * <code>AttributeModel</code>.
	 * @param context the validation context for model compilation
	 * @param extension the extension model
	 */
	public final void extend(
		ValidationContext context, AttributeModel extension)
		throws ValidationException
	{
		// The extension's wildcard is merged into this model's wildcard, or adopted if this model
		// has none.
		WildcardModel wildcard = extension.m_wildcard;
		if (wildcard != null) {
			if (m_wildcard != null) {
				// merge wildcard if currently have a wildcard
				m_wildcard = m_wildcard.merge(context, wildcard);
			}
			else {
				// set the wildcard
				m_wildcard = wildcard;
			}
		}

		// The order of the compiled list is:
		// extension attributes
		// attributes of this model
		if (m_isCompiled) {
			// buffer base attributes
			Attribute baseAttributes[] = m_attributes;
			int baseCount = m_count;

			// The new array is sized for both, with extension attributes first and then this
			// model's own that the extension does not override.
			m_attributes = new Attribute[extension.m_count + baseCount];
			m_count = extension.m_count;

			// copy the extension attribute first
			System.arraycopy(extension.m_attributes, 0, m_attributes, 0, extension.m_count);

			for (int i = 0; i < baseCount; i++) {
				QName name = baseAttributes[i].getName();
				int id = name.getUniqueId();

				boolean overridden = false;
				for (int j = 0; j < extension.m_count; j++) {
					if (id == m_attributes[j].getName().getUniqueId()) {
						// derived attribute overrides base attribute
						overridden = true;
					}
				}

				// base attribute outside the wildcard namespaces is not reported here
				if (m_wildcard != null && !m_wildcard.containsURI(name.getNamespaceURI())) {
				}

				// append to the delta list
				if (!overridden) {
					m_attributes[m_count++] = baseAttributes[i];
				}
			}
		}
		else {
			// build a set of bits that match the keys in the attributes
			BitVector bits = new BitVector();
			// When not compiled, names already in this group take precedence. Extension components
			// with the same unique id are not added.
			AttributeGroup.Iterator attributes =
				m_group.getAttributes(context);
			while (attributes.hasNext()) {
				QName name = attributes.next().getName();
				bits.set(name.getUniqueId());
			}
			// if we now contain the named member of the source, then we are
			// overriding that member name and should not add it to this model.
			attributes = extension.m_group.getAttributes(context);
			while (attributes.hasNext()) {
				SchemaComponent schemaComponent = attributes.next();
				if (!bits.test(schemaComponent.getName().getUniqueId())) {
					add(schemaComponent);
				}
			}
		}
	}

	/**
	 * Restricts this attribute model by the specified attribute model.
	 * Restricting an attribute model removes items from the list and
	 * checks for structural and derivation validity.
	 * @param context the validation context for model compilation
	 * @param restriction the attribute model to restrict with
	 * @throws ValidationException propagates exceptions during validation
	 */
	public final void restrict(
		ValidationContext context, AttributeModel restriction)
		throws ValidationException
	{
		assert context != null : "AttributeModel::restrict(): validationContext is null.";
		assert restriction != null : "AttributeModel::restrict(): attributeModel is null.";

		AttributeGroup restrictionGroup = restriction.m_group;
		assert !m_isCompiled :
			"AttributeModel::restrict(): models are already compiled.";

		// The group is resolved before its attributes are walked.
		m_group.resolve(context);
		// attributeBits begins with every attribute of this model. Each one matched by the
		// restriction is removed. The ids left over are then checked against the restriction's
		// wildcard.
		BitVector attributeBits = new BitVector();
		if (m_isCompiled) {
			for (int i = 0; i < m_count; i++) {
				attributeBits.set(m_attributes[i].getName().getUniqueId());
			}
		}
		else {
			AttributeGroup.Iterator attributes =
				m_group.getAttributes(context);
			while (attributes.hasNext()) {
				QName name = attributes.next().getName();
				attributeBits.set(name.getUniqueId());
			}
		}

		//
		// for each restriction attribute
		//   if it exists in the current model then
		//   - check that the current has the same optional attribute
		//     processing type (or is optional)
		//   - type is derived from the set we are being restricted by
		//   else
		//   - add it to this model
		//
		AttributeGroup.Iterator restrictionAttributes =
			restrictionGroup.getAttributes(context);
		while (restrictionAttributes.hasNext()) {
			Attribute candidateRestriction =
				(Attribute)restrictionAttributes.next();

			int id = candidateRestriction.getName().getUniqueId();
			// check if it is in the current attribute list
			if (attributeBits.test(id)) {
				// The id was found in attributeBits, so this lookup is expected to find an
				// attribute.
				Attribute baseRestriction = get(context,id);

				// clear known base attributes from the bit vector
				attributeBits.unset(id);

				// for derivation, we must be greater than or equal to the
				// base restriction (cardinality-wise)
				if (candidateRestriction.isRequired() &&
					!baseRestriction.isRequired())
				{
					context.error(
						SchemaComponentConstraint.restrictionAttributeRequired(
							candidateRestriction.toString(),
							getParent().toString(),
							restriction.getParent().toString()));
				}

				//
				// the restricting attribute must be derived from the
				// attribute being restricted. Unless of course the attribute
				// is prohibited, in which case we don't really care.
				// TODO: What about the case where the attribute is optional
				// TODO: in the candidate restriction and required in the
				// TODO: base attribute model?
				//
				if (!baseRestriction.getBase().isDerivedFrom(
						candidateRestriction.getBase()) &&
					!baseRestriction.isProhibited())
				{
					// error or warning??
					context.error(
						SchemaComponentConstraint.restrictionAttributeDerivationInvalid(
							candidateRestriction.toString(),
							getParent().toString(),
							restriction.getParent().toString(),
							baseRestriction.getBase().toString(),
							candidateRestriction.getBase().toString()));
				}

				// check if the base is fixed
				if (baseRestriction.getFixedValue() != null) {
					// the candidate should have the same value regardless
					// of fixed or default value.
					CharArrayReference fixedValue =
						candidateRestriction.getFixedValue();
					// When the candidate has no fixed value, its default is compared with the
					// base's fixed value instead. A candidate with neither is not checked.
					if (fixedValue == null) {
						fixedValue = candidateRestriction.getDefaultValue();
					}
					// if we have a value that matters
					if (fixedValue != null) {
						if (!baseRestriction.getFixedValue().equals(fixedValue)) {
							context.error(
								SchemaComponentConstraint.attributeDefaultMismatch(
									baseRestriction.toString(),
									baseRestriction.getFixedValue().toString(),
									fixedValue.toString(),
									getParent().toString(),
									restriction.getParent().toString()));
						}
					}
				}
			}
			else { //  base attribute not found, use base attribute from restriction.
				// Restriction attributes missing from this model are added to its group.
				add(candidateRestriction);
			}
		}

		// anything in the bit vector at this point is not represented by the
		// restriction model, if it is allowed by the wildcard
		// (no wild card means ALL are prohibited)
		if (attributeBits.count() > 0) {
			WildcardModel wildcard = restriction.m_wildcard;
			BitVector.Iterator i = attributeBits.iterator();
			QNameTable nameTable = context.getNameTable();
			for (int key = i.next(); key >= 0; key = i.next()) {
				// With a wildcard present, an id the name table cannot resolve is not reported.
				QName attributeName = nameTable.get(key);

				// if we do not have a wildcard, all are invalid
				if (wildcard == null ||
					attributeName != null &&
						!wildcard.containsURI(attributeName.getNamespaceURI()))
				{
					context.error(
						SchemaComponentConstraint.attributeNotFound(
							attributeName.toString(),
							getParent().toString(),
							restriction.getParent().toString()));
				}
			}
		}

		// validate the wildcard restriction
		if (m_wildcard != null) {
			if (restriction.m_wildcard == null) {
				context.error(
					SchemaComponentConstraint.baseWildcardMissing(
						getParent().toString(),  
						restriction.getParent().toString()));
			}
			else if (!restriction.m_wildcard.isSubset(m_wildcard)) {
				context.error(
					SchemaComponentConstraint.attributeWildcardSuperset(
						getParent().toString(), 
						restriction.getParent().toString()));
			}
		}
	}

	// new schema component checking algorithm
	public void validateRestriction(
		ValidationContext context, AttributeModel derivation)
		throws ValidationException
	{
		// Here this model is the base and the argument is the derived model. Only derived
		// attributes whose name also appears in the base are compared; others pass unchecked.
		for (int i = 0; i < derivation.m_count; i++) {
			Attribute derivedAttribute = derivation.m_attributes[i];
			QName derivedName = derivedAttribute.getName();

			Attribute baseAttribute = null;
			for (int j = 0; j < m_count; j++) {
				if (m_attributes[j].getName().equals(derivedName)) {
					baseAttribute = m_attributes[j];
					break;
				}
			}

			if (baseAttribute != null) {
				if (baseAttribute.getCardinality() == Attribute.REQUIRED &&
					derivedAttribute.getCardinality() != Attribute.REQUIRED)
				{
					context.error(
						SchemaComponentConstraint.derivedAttributeRequired(
							getParentAsString(), derivation.getParentAsString()));
				}
				if (baseAttribute.getBase() != null && 	// base type may be null
					!derivedAttribute.isDerivedFrom(baseAttribute.getBase()))
				{
					context.error(
						SchemaComponentConstraint.derivedAttributeType(
							getParentAsString(), derivation.getParentAsString(),
							derivedAttribute.toString()));
				}
			}
		}

		// A base wildcard requires the derived model to have a wildcard for which isSubset holds.
		if (m_wildcard != null) {
			if (derivation.m_wildcard == null) {
				context.error(
					SchemaComponentConstraint.derivedWildcardMissing(
						getParentAsString(), derivation.getParentAsString()));
			}
			else if (!m_wildcard.isSubset(derivation.m_wildcard)) {
				context.error(
					SchemaComponentConstraint.derivedWildcardSubset(
						getParentAsString(), derivation.getParentAsString()));
			}
		}
	}

	/**
	 * Validates a restriction with an attribute group to see if it
	 * violates a restriction or a not...
	 */
	public static boolean validateRestriction(
		ValidationContext context,
		AttributeGroup base, AttributeGroup derived)
		throws ValidationException
	{
		boolean valid = true;
		// The comparison runs in both directions only through these names. Each base attribute is
		// looked up by equals() against the derived group.
		AttributeGroup.Iterator baseItems = base.getAttributes(context);
		AttributeGroup.Iterator derivedItems = derived.getAttributes(context);

		while (baseItems.hasNext()) {
			Attribute baseAttribute = (Attribute)baseItems.next();
			QName baseName = baseAttribute.getName();
			Attribute derivedAttribute = null;
			// The derived iterator is reset for each base attribute, so the cost is base count
			// times derived count.
			derivedItems.reset();
			while (derivedItems.hasNext()) {
				Attribute nextDerivedAttribute = (Attribute)derivedItems.next();
				if (nextDerivedAttribute.getName().equals(baseName)) {
					derivedAttribute = nextDerivedAttribute;
					break;
				}
			}

			// if the derived attribute group does not contain the named
			// attribute of the base attributes, nothing is checked.
			if (derivedAttribute != null) {
				if (derivedAttribute.getCardinality() == Attribute.REQUIRED &&
					baseAttribute.getCardinality() != Attribute.REQUIRED)
				{
					// Every violation is reported and the result is false, but checking continues
					// so that all errors are collected.
					valid = false;
					context.error(
						SchemaComponentConstraint.derivedAttributeRequired(
							base.toString(), derived.toString()));
				}
				if (derivedAttribute.getBase() != null && // base type may be null
					!baseAttribute.isDerivedFrom(derivedAttribute.getBase()))
				{
					valid = false;
					context.error(
						SchemaComponentConstraint.derivedAttributeType(
							base.toString(), derived.toString(),
							baseAttribute.toString()));
				}
			}
		}

		WildcardModel baseWildcard = base.getWildcardModel(context);
		WildcardModel derivedWildcard = derived.getWildcardModel(context);
		if (baseWildcard != null) {
			if (derivedWildcard == null) {
				valid = false;
				context.error(
					SchemaComponentConstraint.derivedWildcardMissing(
						base.toString(), derived.toString()));
			}
			else if (!baseWildcard.isSubset(derivedWildcard)) {
				valid = false;
				context.error(
					SchemaComponentConstraint.derivedWildcardSubset(
						base.toString(), derived.toString()));
			}
		}
		return valid;
	}

	/**
	 * Retrieves the attribute whose qualified name has the specified
	 * unique identifier.
	 * @param context the schema context for namespace resolution
	 * @param uniqueId the unique identifier to compare with remaining items in list
	 * @return the attribute if present; otherwise <code>null</code>
	 */
	public final Attribute get(ValidationContext context, int uniqueId)
		throws ValidationException
	{
		Attribute found = null;
		// Compiled models return on the first id match. Otherwise the group is walked in order and
		// the first match is returned.
		if (m_isCompiled) {
			for (int i = 0; i < m_count; i++) {
				if (m_attributes[i].getName().getUniqueId() == uniqueId) {
					return m_attributes[i];
				}
			}
		}
		else {
			AttributeGroup.Iterator attributes = m_group.getAttributes(context);
			while (attributes.hasNext()) {
				Attribute c = (Attribute)attributes.next();
				if (c.getName().getUniqueId() == uniqueId) {
					found = c;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Returns the name of the parent of this attribute model.
	 * @return the parent name, or the name of xs:anyType if there is no parent
	 */
	private String getParentAsString() {
		// A model without a parent is reported under the name of xs:anyType.
		return (m_parent != null) ?
			m_parent.getName().toString() : 
			BasicTypes.XS_ANY_TYPE.getName().toString();
	}

	/**
	 * Returns the attribute identified by the specified name.
	 * @return the attribute with the qualified name or <code>null</code>
	 *         if the attribute does not exist
	 */
	protected Attribute getAttribute(QName name) {
		// Only the first m_count slots are searched, and equals() is used, so any QName instance
		// with the same name matches.
		for (int i = 0; i < m_count; i++) {
			Attribute match = m_attributes[i];
			if (name.equals(match.getName())) {
				return match;
			}
		}
		return null;
	}

	/**
	 * Ensures the internal array capacity.
	 */
	private void ensureCapacity() {

		// ensure the capacity in the list of attributes
		if (m_count + 1 >= m_attributes.length) {
			Attribute temp[] = new Attribute[(m_attributes.length != 0) ? (m_attributes.length << 1) : DEFAULT_INITIAL_SIZE];
			System.arraycopy(m_attributes, 0, temp, 0, m_attributes.length);
			m_attributes = temp;
		}
	}

	// ====================================================================
	//
	// Accessor Methods
	//
	// ====================================================================

	/**
	 * Returns the parent schema component.
	 * @return the parent schema component
	 */
	public SchemaComponent getParent() {
		return m_parent;
	}

	/**
	 * Returns the attributes belonging to this model.
	 * @return the attribute array
	 */
	public Attribute[] getAttributes() {
		// This returns the internal array itself. It can have unused trailing slots, so only the
		// first m_count entries are meaningful.
		return m_attributes;
	}

	/**
	 * Returns an iterator over the attributes of this model.
	 * @return an iterator over the attributes of this model
	 */
	public final Iterator<Attribute> iterator() {
		// The iterator stops at m_count, so unused array slots are never visited.
		return new ArrayIterator(m_attributes, m_count);
	}
}
