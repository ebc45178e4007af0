package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.FixedValueFacet;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.UniqueConstraint;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

/**
 * XML Element schema component implementation.
 */
public class Element extends ComplexSchemaComponent implements Relaxed {
	/**
	 * Class identifier is this class returned by 'getClassId()' function.
	 */
	public static final int CLASS = 1;

	/**
	 * Universal content pattern is a constant value of an element
	 * type declaration that accepts 'any' element.
	 */
	public static final Element ANY =
			new Element(QName.ANY, BasicTypes.XS_ANY_TYPE);

	/**
	 * Lexical form of possible default value of this element if not null.
	 */
	private CharArrayReference m_defaultValue;
	/**
	 * Is this element declared as nillable or not?
	 */
	private boolean m_isNillable;
	/**
	 * Represents fixed value of this element if present or not.
	 */
	private FixedValueFacet m_fixedValue;

	/**
	 * List of all identity (key/keyref/unique) constraint defined
	 * in this element scope.
	 */
	private IdentityConstraint[] m_constraints;
	/**
	 * Number of identitiy constraints present in this element.
	 */
	private int m_constraintCount;
	/**
	 * True if element is coming from DTD schema.
	 */
	private boolean m_isDTDBased;
	/**
	 * Reference to element that this element substitutes from, if present or not.
	 */
	private ElementRef m_substituted;

	/**
	 * Default size of the list of identity constraint defined
	 * in 'm_constraints' field.
	 */
	protected static final int DEFAULT_CONSTRAINTS_SIZE = 2;
	/**
	 * Local name of the XML schema 'element' declaration.
	 */
	private static final CharArrayReference ELEMENT_ATTRIBUTE = new CharString("element");
	/**
	 * XML schema keyword to denote arbitray number of occurences.
	 */
	private static final CharArrayReference UNBOUNDED_VALUE = new CharString("unbounded");
	/**
	 * Name of the 'type' attribute.
	 */
	private static final QName TYPE_QNAME = new QName(null, new CharString("type"));
	/**
	 * Name of the 'name' attribute.
	 */
	private static final QName NAME_QNAME = new QName(null, new CharString("name"));
	/**
	 * Name of the 'minOccurs' attribute.
	 */
	private static final QName MIN_QNAME = new QName(null, new CharString("minOccurs"));
	/**
	 * Name of the 'maxOccurs' attribute.
	 */
	private static final QName MAX_QNAME = new QName(null, new CharString("maxOccurs"));
	/**
	 * Name of the 'nillable' attribute.
	 */
	private static final QName NILLABLE = new QName(null, new CharString("nillable"));
	/**
	 * Lexical value 'true' used for the 'nillable' attribute.
	 */
	private static final CharString TRUE = new CharString("true");
	/**
	 * Numeric constant lexical values that are used in schema documents.
	 */
	private static final CharString ZERO = new CharString("0");
	private static final CharString ONE = new CharString("1");

	/**
	 * Default constructor to be used for instantiation of derived classes.
	 */
	public Element() {
	}

	/**
	 * Creates an XML element type declaration with given characteristics.
	 *
	 * @param name       Qualified name of the element that this component will represent.
	 * @param isAbstract Is this element declaration abstract.
	 * @param finalSpec  Final option bits of this element declaration.
	 * @param blockSpec  Block option bits of this element declaration.
	 * @param value      Lexical value for default value of this element.
	 * @param fixedValue Lexical value for fixed value of this element.
	 * @param isNillable Is this element denoted as nillable.
	 * @param base       Reference to the content type representing derivation.
	 */
	public Element(QName name, boolean isAbstract, int finalSpec, int blockSpec,
	               CharArrayReference value, CharArrayReference fixedValue,
	               boolean isNillable, SchemaComponent base) {
		super(name, isAbstract, false, finalSpec, blockSpec);
		m_defaultValue = (value != null) ? value.copy(true) : null;
		m_isNillable = isNillable;
		setBase(base);
		// A fixed value is wrapped in a facet bound to this element and checked after type
		// validation. Null means the element has no fixed value.
		m_fixedValue = fixedValue != null ? new FixedValueFacet(this, fixedValue) : null;
	}

	/**
	 * Creates a local XML element schema component without specifying min
	 * and max occurrences.
	 *
	 * @param name Qualified name of the element this component will represent.
	 * @param base Reference to a content pattern describing this element.
	 */
	public Element(QName name, SchemaComponent base) {
		// Both option values are set to 0.
		super(name, false, false, 0, 0);
		m_defaultValue = null;
		m_isNillable = false;
		setBase(base);
		m_fixedValue = null;
	}

	/**
	 * Creates an XML element schema component with given name.
	 *
	 * @param name Qualified name of element this component will represent.
	 */
	public Element(QName name) {
		super(name);
		m_defaultValue = null;
		m_isNillable = false;
		m_fixedValue = null;
	}

	/**
	 * Creates a copy of given element sharing all of its element specific state.
	 *
	 * @param element Element to be copied.
	 */
	protected Element(Element element) {
		super(element);
		// The constraint array is shared, not cloned, so in-place changes made later by
		// resolveConstraints on one element are visible to the other.
		m_constraints = element.m_constraints;
		m_constraintCount = element.m_constraintCount;
		m_defaultValue = element.m_defaultValue;
		m_fixedValue = element.m_fixedValue;
		m_isDTDBased = element.m_isDTDBased;
		m_isNillable = element.m_isNillable;
		m_substituted = element.m_substituted;
	}

	/**
	 * Represents this element instance as a string representation.
	 *
	 * @return String representation of this object.
	 */
	@Override
	public String toString() {
		return new StringBuffer("element ").append(getName()).toString();
	}

	/**
	 * Test whether particle accepts local permissive wildcards that accepts
	 * unspecified element contents.
	 *
	 * @param isRelaxNGContext 'true' if this element is being validated is
	 *                         RelaxNG context or 'false' if it's being validated in
	 *                         W3C XML Schema context.
	 * @return Returns true if particle is fully permissive otherwise, false.
	 */
	@Override
	public boolean isFullyPermissive(boolean isRelaxNGContext) {
		boolean result = false;
		int base = getBase().getUniqueId();
		// Only base types with unique id 1 or 5 can be fully permissive.
		if (base == 1 || base == 5) {
			// In a RelaxNG context the result is never permissive. Otherwise it is permissive only
			// when the element has no attribute model.
			result = !isRelaxNGContext && getAttributeModel() == null;
		}
		return result;
	}

	/**
	 * Sequence instantiation of an XML element type.
	 *
	 * @param out    Output sequence where the XML tree is skethed to.
	 * @param params Non-essential parameters to control sample generation.
	 */
	@Override
	public void sample(OutputSequence out, SampleParameters params) throws TLException {
		ElementAnnotation eMarkup = params.getElementAnnotation();
		// The annotation object comes from the parameters and is reused, so it is cleared before
		// being filled for this element.
		eMarkup.reset();
		eMarkup.setSchemaType(this.getBase());
		boolean hasSimpleContent = hasSimpleContent();
		// Evaluate content of this element.
		TypedValue content = null;
		if (hasSimpleContent) {
			CharArrayReference val = getValueConstraint();
			// Get typed value of the element.
			TypedValue typedVal;
			// A default or fixed value is used verbatim instead of a generated sample, and the
			// element's own facet takes precedence over its type's facet.
			if (val != null) {
				typedVal = params.typedValueFor(this);
				typedVal.attach(val);
			} else {
				ValidationFacet of = getValidationFacet();
				if (of == null) of = this.getBase().getValidationFacet();
				typedVal = of.sample(params);
			}
			content = typedVal.copyValue(false);
			// Set content of the current element.
			eMarkup.setTypedValue(content);
		}
		// Establish name space markup for XML namespace QName representation.
		CharArrayReference elemNS = getName().getNamespaceURI();
		PrefixMapping scope = params.getInScopeNamespaces();
		boolean registered = false;
		// If the namespace already has a prefix in scope, it is reused and no namespace node is
		// emitted.
		CharArrayReference prefix = scope.resolveReverse(elemNS, false);
		if (prefix == null) {
			// Elements with no namespace get an empty prefix, which is turned into null below.
			if (elemNS == null) {
				prefix = CharArrayReference.NULL_REFERENCE;
			} else {
				registered = true;
				// The schema location's default prefix is preferred, and a prefix is generated
				// only when none is found.
				prefix = (getSchemaLocation() != null) ? getSchemaLocation().getDefaultPrefix() : null;
				if (prefix == null) prefix = params.autoGeneratePrefix(elemNS);
			}
		}
		// If no prefix is present, then element has default namespace. Reset 'prefix'
		// variable to denote just that.
		prefix = (prefix.length() == 0) ? null : prefix;
		// Element nodes.
		out.storeElement(params.nextNodeId(), prefix, params.resolve(getName()),
				params.getCurrentDepth(), eMarkup,
				(!hasSimpleContent && getContentModel() == EmptyContentModel.getInstance()));
		// The depth is raised before the namespace, attribute and child nodes are stored, so they
		// sit one level below the element. The call at the end of the method must stay paired with
		// this one.
		params.incrementDepth();
		// Save namespace root node to output sequence.
		if (registered) {
			out.storeNamespace(params.nextNodeId(), prefix, elemNS,
					params.getCurrentDepth(), null, true);
			// The mapping is recorded at the element's own depth (current depth minus one),
			// because the depth was already incremented.
			scope.put(prefix, elemNS, params.getCurrentDepth() - 1);
		}
		// Attribute sequence instantiation.
		AttributeModel am = this.getAttributeModel();
		if (am != null) {
			Iterator iter = am.iterator();
			while (iter.hasNext()) {
				Attribute att = (Attribute) iter.next();
				att.sample(out, params);
			}
		}
		if (hasSimpleContent) {
			// Store element contents.
			out.storeText(params.nextNodeId(), content, params.getCurrentDepth(), true);
		} else {
			ParticleModel pm = this.getParticleModel();
			SchemaComponent sc = this.getBase();
			// Search the type hierarchy for a particle model, stopping at class id SimpleType.CLASS.
			while (pm == null && sc != null && sc.getClassId() != SimpleType.CLASS) {
				// Every type in the chain before class id SimpleType.CLASS is cast to ComplexSchemaComponent.
				pm = ((ComplexSchemaComponent) sc).getParticleModel();
				sc = sc.getBase();
			}
			if (pm != null) {
				pm.sample(out, params);
			}
		}
		// Restores the depth raised before the children were sampled.
		params.decrementDepth();
	}

	/**
	 * Checks if this schema component represents simple type or not.
	 *
	 * @return 'true' if schema component represents a simple content schema.
	 */
	@Override
	public boolean hasSimpleContent() {
		// An element with no type is treated as having simple content.
		return (m_base == null) ? true : m_base.hasSimpleContent();
	}

	/**
	 * Contract method returning the class identifier of a particular schema component.
	 *
	 * @return 'int' value identifying schema component class.
	 */
	@Override
	public final int getClassId() {
		return CLASS;
	}

	/**
	 * Content model of an element is either content model defined by its derivation
	 * base type, or in the lack of one, extension part an <code>complexType</code>
	 * defined locally. This method first tests if element already has content set
	 * to itself, and if not, continues onto its type base to search for one.
	 *
	 * @return Content model of this element.
	 */
	@Override
	public ContentModel getContentModel() {
		// The element's own content model comes first, and the base's model is returned only when
		// the element has none.
		ContentModel contentModel = super.getContentModel();
		SchemaComponent base = getBase();
		if (contentModel == null && base != null) {
			return getBase().getContentModel();
		} else {
			return contentModel;
		}
	}

	/**
	 * Returns the attribute model of this element's type, or, if the type has none,
	 * the attribute model defined with this element.
	 *
	 * @return Attribute model definied by this element.
	 */
	@Override
	public AttributeModel getAttributeModel() {
		SchemaComponent base = getBase();
		// The type's attribute model takes precedence over the element's own model, which is the
		// reverse of the order used by getContentModel.
		AttributeModel am = (base != null) ? base.getAttributeModel() : null;
		if (am == null) am = super.getAttributeModel();
		return am;
	}

	/**
	 * Validates given value against the type and the fixed value of this element.
	 *
	 * @param context    Validation context in which component is being evaluated aganist.
	 * @param value      Lexical form of the value to be validator.
	 * @param typeResult Data propagated from lexcial parsing.
	 * @throws ValidationException
	 */
	@Override
	public void validateSemantics(ValidationContext context, CharArrayReference value,
	                              TypeAnnotation typeResult) throws ValidationException {
		if (getBase() != null) {
			getBase().validateSemantics(context, value, typeResult);
		} else {
			super.validateSemantics(context, value, typeResult);
		}
		// The fixed value is checked after the type has validated the value.
		if (m_fixedValue != null) m_fixedValue.validate(context, value, typeResult);
	}

	/**
	 * Associates given element type declaration as a child of this node. If current
	 * element has particle model set, this method will create a sequence particle that
	 * acts as a parent for the current and given elements. If this element has element
	 * model root already set, then it will append the element given to its current
	 * content model.
	 *
	 * @param context
	 * @param component Element to be added into current element type.
	 * @throws ValidationException
	 */
	public final void associate(ValidationContext context, SchemaComponent component)
			throws ValidationException {
		Particle particle = null;
		// Any component that is not an ElementRef is cast to Element.
		if (component.getClassId() == ElementRef.CLASS) {
			particle =
					ReferenceParticle.newAtomicReference(component.getName(),
							(ElementRef) component);
		} else {
			particle = new AtomicParticle(component.getName(), (Element) component);
		}
		this.associate(context, particle);
	}

	/**
	 * Associates given particle as a child of this node. If current element has particle
	 * model set, this method will create a sequence particle that
	 * acts as a parent for the current and given particle. If this element has particle
	 * model root already set, then it will append the particle given to its current
	 * particle model.
	 *
	 * @param context
	 * @param particle Particle to be added.
	 * @throws ValidationException
	 */
	public final void associate(ValidationContext context, Particle particle)
			throws ValidationException {
		ParticleModel particleModel = getParticleModel();
		if (particleModel == null) {
			// The first particle becomes the root directly. A second one wraps both in a new
			// sequence, and later ones are appended to that sequence. For example, adding a, b and
			// c gives a, then seq(a, b), then seq(a, b, c).
			setParticleModel(new ParticleModel(particle));
		} else {
			Particle root = particleModel.getRoot();
			// Class id SequenceParticle.CLASS denotes a sequence particle.
			if (root.getClassId() == SequenceParticle.CLASS) {
				((SequenceParticle) root).add(context, particle);
			} else {
				SequenceParticle sequence = new SequenceParticle();
				sequence.add(context, root);
				sequence.add(context, particle);
				particleModel.setRoot(sequence);
			}
		}
	}

	/**
	 * Sets the name of this element.
	 *
	 * @param name Name to be associated with this element.
	 */
	public final void name(QName name) {
		this.m_name = name;
	}

	/**
	 * Creates a XML elementType declaration in output sequence from current representative
	 * structure. This is way of exporting Relax grammar in XML Schema.
	 *
	 * @param names Name table that is used to represent QNames.
	 * @param out   Output sequence used to record this grammar.
	 * @throws TLException
	 */
	@Override
	public int toXML(QNameTable names, OutputSequence out, int depth, int rootDepth, int elementNode)
			throws TLException {
		boolean hasSimpleContent = hasSimpleContent();
		// Store element representing <code>element</code> declaration.
		out.storeElement(elementNode, KeywordTable.XS_PREFIX,
				names.get(KeywordTable.SCHEMA_URI, ELEMENT_ATTRIBUTE),
				depth, null, hasSimpleContent);
		out.storeAttribute(elementNode, null, NAME_QNAME, getName().getLocalName(),
				depth + 1, null, null, true);
		if (hasSimpleContent) {
			SchemaLocation location = getBase().getSchemaLocation();
			CharArrayReference prefix = KeywordTable.XS_PREFIX;
			// The type prefix falls back to the XML Schema prefix when the type has no schema
			// location.
			if (location != null) {
				prefix = location.getDefaultPrefix();
			}
			CharString lexicalName =
					new CharString((prefix != null ? prefix + ":" : "") + getBase().getName().getLocalName());
			// Type is not local, hence use its qualified name as type.
			out.storeAttribute(elementNode, null, TYPE_QNAME, lexicalName, depth + 1,
					null, null, true);
			if (isNillable()) {
				// A nillable element with simple content also gets minOccurs 0 and maxOccurs 1.
				out.storeAttribute(elementNode, null, NILLABLE, TRUE, depth + 1, null, null, true);
				out.storeAttribute(elementNode, null, MIN_QNAME, ZERO, depth + 1, null, null, true);
				out.storeAttribute(elementNode, null, MAX_QNAME, ONE, depth + 1, null, null, true);
			}
		} else {
			Object particleOwner = null;
			ParticleModel particleModel = getParticleModel();
			SchemaComponent base = getBase();
			while (particleModel == null && base != null && base.getClassId() != SimpleType.CLASS) {
				particleModel = ((ComplexSchemaComponent) base).getParticleModel();
				base = base.getBase();
			}
			if (particleModel != null) {
				Particle particle = particleModel.getRoot();
				int minimum = particle.getMinimum();
				// minOccurs and maxOccurs are written only when they differ from 1, which is their
				// XML Schema default.
				if (minimum != 1) {
					CharString value = new CharString(String.valueOf(minimum));
					out.storeAttribute(elementNode, null, MIN_QNAME, value, depth + 1,
							null, null, true);
				}
				int maximum = particle.getMaximum();
				if (maximum != 1) {
					CharArrayReference value;
					// Integer.MAX_VALUE stands for an unlimited maximum and is written as
					// "unbounded".
					if (maximum == Integer.MAX_VALUE) {
						value = UNBOUNDED_VALUE;
					} else {
						value = new CharString(String.valueOf(maximum));
					}
					out.storeAttribute(elementNode, null, MAX_QNAME, value, depth + 1,
							null, null, true);
				}
				if (isNillable()) {
					out.storeAttribute(elementNode, null, NILLABLE, TRUE, depth + 1, null, null, true);
				}
			}
			names.get(getName().getNamespaceURI(), getName().getLocalName());
			// At the root depth the type is written inline one level deeper, and its returned node
			// id replaces elementNode. Elsewhere, the type is referenced by name through a type
			// attribute.
			if (rootDepth == depth) {
				elementNode = getBase().toXML(names, out, depth + 1, rootDepth, elementNode);
			} else {
				SchemaLocation location = getBase().getSchemaLocation();
				CharString lexicalName = new CharString("");
				// Without a schema location or its prefix the type reference is the bare local name.
				if (location != null && location.getDefaultPrefix() != null) {
					lexicalName = new CharString(location.getDefaultPrefix() + ":");
				}
				SchemaComponent base1 = getBase();
				lexicalName = new CharString(lexicalName + "" + base1.getName().getLocalName());
				out.storeAttribute(elementNode, null, TYPE_QNAME, lexicalName, depth + 1,
						null, null, true);
			}
		}
		// Returns the next free node id.
		elementNode++;
		return elementNode;
	}

	/**
	 * Renders the element's complex type at the root depth, only when the element itself is not at
	 * the root depth. This complements toXML, which writes the type inline at the root depth.
	 */
	public int renderComplexType(QNameTable names, OutputSequence out, int depth, int rootDepth, int elementNode) throws TLException {
		boolean hasSimpleContent = hasSimpleContent();
		if (!hasSimpleContent) {
			Object particleOwner = null;
			ParticleModel particleModel = getParticleModel();
			SchemaComponent base = getBase();
			while (particleModel == null && base != null && base.getClassId() != SimpleType.CLASS) {
				particleModel = ((ComplexSchemaComponent) base).getParticleModel();
				base = base.getBase();
			}
			if (rootDepth != depth) {
				elementNode = getBase().toXML(names, out, rootDepth, rootDepth, elementNode);
			}
		}
		return elementNode;
	}

	// General utility methods.

	/**
	 * Copies this schema component and sets given annotation to it.
	 *
	 * @param annotation Annotation to be set into child. Cannot be null.
	 * @return Copy of this schema component with given annotation set.
	 */
	public final Element copy(Object annotation) {
		// A null annotation returns this element itself rather than a copy. A copy shares the
		// constraint array and value objects with the original.
		if (annotation != null) {
			Element child = new Element(this);
			child.setAnnotation(annotation);
			return child;
		} else {
			return this;
		}
	}

	/**
	 * Tests whether element name matches given name and that element's
	 * type is derived from the type specified.
	 *
	 * @param name Qualified name of the element to be matched.
	 * @param type Type that must be derived from.
	 * @return Returns 'true' if element matches given name.
	 */
	public final boolean matches(QName name, SchemaComponent type) {
		assert getBase() != null : "Element::matches(): element has no type.";
		// A null name or null type matches anything.
		return ((name == null || name.matches(getName()))
				&& (type == null || getBase().isDerivedFrom(type)));
	}

	/**
	 * Gets default value of this element.
	 *
	 * @return Default value of this element.
	 */
	public final CharArrayReference getDefaultValue() {
		return m_defaultValue;
	}

	/**
	 * Sets default value for this element.
	 */
	public final void setDefaultValue(CharArrayReference value) {
		m_defaultValue = value;
	}

	/**
	 * Gets 'isNillable' value of this element.
	 *
	 * @return 'isNillable' value of this element.
	 */
	@Override
	public final boolean isNillable() {
		return m_isNillable;
	}

	/**
	 * Sets 'isNillable' value to this element.
	 *
	 * @param value Value to set in.
	 */
	public final void setIsNillable(boolean value) {
		m_isNillable = value;
	}


	// Optimization and validation context resolution.

	/**
	 * Type resolver for this element type. This method recursively searches
	 * base type declaration for this element. Also matches same documented
	 * constraints present in this elemement and missing in base, and
	 * checks for other invalid values. It also resolves all identity
	 * constraints defined in this element.
	 *
	 * @param context Validation context where type is resolved from.
	 * @return Return content resolved element type.
	 * @throws ValidationException
	 */
	@Override
	public SchemaComponent resolve(ValidationContext context) throws ValidationException {
		// Resolution runs only once per element, guarded by the resolved flag.
		if (!isResolved()) {
			// Do resolve base.
			super.resolve(context);
			SchemaComponent base = getBase();

			// Get substituted element reference.
			Element substituted = null;
			// The substituted element is resolved first so that its type and options are ready for
			// use below.
			if (m_substituted != null) {
				substituted = m_substituted.getElement();
				if (substituted != null && !substituted.isResolved()) {
					substituted = (Element) substituted.resolve(context);
				}
			}

			if (base != null) {
				// Fixed element value cannot be of type 'ID'.
				if (m_fixedValue != null && base.isDerivedFrom(SimpleType.CLASS, KeywordTable.ID)) {
					context.error(SchemaComponentConstraint.elementFixedWithID(this.toString()));
				}
				// Elements built from a DTD do not inherit option flags from their type.
				if (!m_isDTDBased) {
					// Inherit option flags from the base type.
					if (base.testOption(ALLOWS_TEXT)) addOption(ALLOWS_TEXT);
					if (base.testOption(ALLOWS_ELEMENTS)) addOption(ALLOWS_ELEMENTS);
					if (base.testOption(BLOCK_EXTENSION)) addOption(BLOCK_EXTENSION);
					if (base.testOption(BLOCK_RESTRICTION)) addOption(BLOCK_RESTRICTION);
					if (base.testOption(ABSTRACT)) addOption(ABSTRACT);
				}
				// If element has default value set to itself, non-complex type element cannot have default value set.
				CharArrayReference defaultValue = m_defaultValue != null ? m_defaultValue
						: m_fixedValue != null ? m_fixedValue.getValue()
						: null;
				// A fixed value counts as a default for this check.
				if (defaultValue != null && base.getClassId() == ComplexType.CLASS) {
					context.error(SchemaComponentConstraint.elementDefaultInvalid(this.toString(),
							base.toString(), defaultValue.toString()));
				}
				// Check if default value set to this element is valid.
				if (m_defaultValue != null) {
					TypeAnnotation defResult = new TypeAnnotation();
					boolean forceExceptions = false;
					try {
						// Errors are forced to throw so that any failure can be caught and
						// reported as an invalid default. The previous setting is returned here
						// and restored in the finally block.
						forceExceptions = context.forceExceptions(true);
						m_base.validateSemantics(context, m_defaultValue, defResult);
					} catch (TLException ve) {
						context.error(SchemaComponentConstraint.elementDefaultInvalid(this.toString(),
								getBase().toString(), m_defaultValue.toString()));
					} finally {
						defResult.reset();
						context.forceExceptions(forceExceptions);
					}
				}
			} else {
				// If no base is set, take the type of the substituted element. Without
				// one, the element falls back to 'anyType' and is made permissive.
				if (substituted != null) {
					// The element takes the substituted element's type and four of its option
					// flags. ABSTRACT is copied only in the branch that has a type.
					setBase(substituted.getBase());
					base = getBase();
					assert !m_isDTDBased : "Element::resolve(): DTD-based but uses substitution groups!";
					if (substituted.testOption(ALLOWS_TEXT)) addOption(ALLOWS_TEXT);
					if (substituted.testOption(ALLOWS_ELEMENTS)) addOption(ALLOWS_ELEMENTS);
					if (substituted.testOption(BLOCK_EXTENSION)) addOption(BLOCK_EXTENSION);
					if (substituted.testOption(BLOCK_RESTRICTION)) addOption(BLOCK_RESTRICTION);
				} else {
					// With no type and no substitution, the element gets anyType and ALLOWS_TEXT, the
					// same flag that makePermissive sets.
					base = BasicTypes.XS_ANY_TYPE;
					setBase(base);
					addOption(ALLOWS_TEXT);
				}
			}
			// Optimization of identity constraints in this element.
			resolveConstraints(context);
			// Run exclusive test to see if substution is valid.
			if (substituted != null) {
				SchemaComponent substitutedType = substituted.getBase().resolve(context);
				// A substitution is valid only when this type derives from the substituted
				// element's type and the substituted element does not block that derivation
				// method.
				boolean isValid = base.isDerivedFrom(substitutedType);
				if (isValid) {
					// Option 2 blocks restriction, option 1 blocks extension.
					isValid =
							!substituted.testOption(base.isDerivedByRestriction() ? 2 : 1);
				}
				if (!isValid) {
					// Derivation which cannot be validated.
					context.error(SchemaComponentConstraint
							.substitutionDerivationInvalid(base.toString(), this.getName().toString(),
									substitutedType.toString(), substituted.getName().toString()));
				}
			}
			// For convenience and performance reasons, empty contents are represented with
			// 'null' value rather in making empty implementation of 'AttributeModel'
			// interface.
			if (m_isDTDBased && getAttributeModel() == null) {
				// DTD-based elements always get an attribute model with capacity 0, so
				// getAttributeModel never returns null for them after resolve.
				this.setAttributeModel(new AttributeModel(this, 0));
			}
		}
		return this;
	}

	/**
	 * Validates whether this element is valid restriction of given
	 * element.
	 *
	 * @param context Validation context used to report errors to.
	 * @param element Element that this element is being tested agains.
	 * @throws ValidationException
	 */
	public void validateRestriction(ValidationContext context, Element element)
			throws ValidationException {
		// Derived element has the same qualified name as parent.
		QName derivedName = getName();
		QName baseName = element.getName();
		if (!derivedName.equals(baseName)) {
			context.error(SchemaComponentConstraint.derivedNameMismatch(this.toString(),
					element.toString()));
		}
		// Nillable attribute cannot be switched from 'false' to 'true'.
		if (!isNillable() && element.isNillable()) {
			context.error(SchemaComponentConstraint.derivedNillableMismatch(this.toString(),
					element.toString()));
		}
		// If 'value' and 'fixed' attributes in derived element are present,
		// then they both must be same.
		CharArrayReference value = getValueConstraint();
		CharArrayReference baseValue = element.getValueConstraint();
		// A mismatch is reported only when this element has a value constraint and both elements
		// have fixed values. Because the base has a fixed value, baseValue is not null here.
		if (value != null && m_fixedValue != null && element.m_fixedValue != null
				&& !value.equals(baseValue)) {
			context.error(SchemaComponentConstraint.derivedValueMismatch(value.toString(),
					baseValue.toString()));
		}
		// Block values should not be more restrictive in derivation.
		if ((isSubstitutionBlocked() && !element.isSubstitutionBlocked())
				|| (isExtensionBlocked() && !element.isExtensionBlocked())
				|| (isRestrictionBlocked() && !element.isRestrictionBlocked())) {
			context.error(SchemaComponentConstraint.derivedBlockMismatch(this.toString(),
					element.toString()));
		}
		// Base and derived type constraints. Check to see if derived is derived from base.
		SchemaComponent baseType = element.getBase();
		SchemaComponent derivedType = this.getBase();
		if (baseType != null) {
			// Identical type objects always pass. Otherwise the base element's type must derive
			// from this element's type, and not by extension.
			if (baseType != derivedType && (!baseType.isDerivedFrom(derivedType) ||
					baseType.isDerivedByExtension())) {
				context.error(SchemaComponentConstraint.derivedTypeMismatch(
						baseType.toString(), baseName.toString(), derivedType.toString(),
						derivedName.toString()));
			}
		}
	}


	/**
	 * Gets default value of this element or its base.
	 *
	 * @param context Validation context in which value is being evaluated in.
	 * @return Default value declared for this element.
	 * @throws TLException if default value cannot be returned.
	 */
	@Override
	public final CharArrayReference defaultValue(ValidationContext context)
			throws TLException {
		if (m_base != null) {
			// This element's own default takes precedence; without one, the base's default is
			// returned.
			CharArrayReference baseValue = m_base.defaultValue(context);
			if (m_defaultValue == null) return baseValue;
		}
		return m_defaultValue;
	}

	/**
	 * Adds identity constraint to this element.
	 *
	 * @param constraint IdentityConstraint to be added to this element.
	 */
	public final void addConstraint(IdentityConstraint constraint) {
		assert (constraint != null) : "Element::addConstraint(): identityConstraint is null.";
		// The array is created with 2 slots on first use and grows by 2 when full, so the third
		// constraint makes the capacity go from 2 to 4.
		if (m_constraints == null) {
			// Get default size for the array 'm_constraints' field.
			m_constraints = new IdentityConstraint[DEFAULT_CONSTRAINTS_SIZE];
		} else {
			if (m_constraintCount == m_constraints.length) {
				IdentityConstraint[] newConstraints = new IdentityConstraint[m_constraintCount +
						DEFAULT_CONSTRAINTS_SIZE];
				System.arraycopy(m_constraints, 0, newConstraints, 0, m_constraintCount);
				m_constraints = newConstraints;
			}
		}
		m_constraints[m_constraintCount] = constraint;
		m_constraintCount++;
	}

	/**
	 * Checks whether element holds an identity constraints with given name inside this element.
	 *
	 * @param name Name of the constraint.
	 * @return Returns 'true' if identity constraint is already in store.
	 */
	public final boolean hasConstraint(QName name) {
		assert (name != null) : "Element::hasConstraint(): name is null.";
		for (int i = 0; i < m_constraintCount; i++) {
			IdentityConstraint ic = m_constraints[i];
			// Constraints without a name never match.
			if (ic.getName() != null && ic.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns iterator over all identity constraint defined in this element scope.
	 * If no definitions: empty iterator is returned that does not fail execution
	 * requests from invalid method calls.
	 *
	 * @return Iterator over all identity constraints defined in this element.
	 */
	public final Iterator<IdentityConstraint> getConstraints() {
		// The iterator is bounded by the count, so unused trailing slots are never returned.
		if (m_constraintCount > 0) {
			return new ArrayIterator(m_constraints, m_constraintCount);
		} else {
			return NullIterator.getInstance();
		}
	}

	/**
	 * Makes this element permissive to any contents that follows.
	 */
	public final void makePermissive() {
		addOption(ALLOWS_TEXT);
	}

	/**
	 * Denotes that this element and all of its children and attributes
	 * came from DTD schema representation.
	 */
	public final void markAsFromDTD() {
		m_isDTDBased = true;
	}

	/**
	 * Denotes that this element is valid substition for given element.
	 * Substitution element reference is attached to this element and
	 * validated at resolve() stage.
	 *
	 * @param element Element that this element is substituted for.
	 */
	public final void substituteFrom(ElementRef element) {
		m_substituted = element;
	}

	// Utility methods.

	/**
	 * Retrieves actual identity constraint holders from an element
	 * componet and passes them in for resolution into key references
	 * object holders.
	 *
	 * @param context Validation context used to resolve identity constraints.
	 * @throws ValidationException
	 */
	protected void resolveConstraints(ValidationContext context)
			throws ValidationException {
		assert (context != null) : "Element::resolveConstraints(): validationContext is null.";
		if (m_constraints != null) {
			for (int i = 0; i < m_constraintCount; i++) {
				IdentityConstraint ic = m_constraints[i];
				// Constraints for which isKeyConstraint() is false are treated as key references
				// and must resolve to a key constraint in this same element.
				if (!ic.isKeyConstraint()) {
					IdentityConstraint source = null;
					// Resolve key constraint.
					for (int j = 0; j < m_constraintCount; j++) {
						IdentityConstraint ko = m_constraints[j];
						if (ic.refersTo(ko)) {
							source = ko;
							break;
						}
					}
					if (source == null || !source.isKeyConstraint()) {
						context.error(ValidationConstraint
								.keyrefWithoutKey(ic.getName().toString()));
					} else {
						// A reference whose field count differs from its key is reported and not
						// registered with the key.
						if (ic.getFieldCount() != source.getFieldCount()) {
							context.error(ValidationConstraint.keyrefKeyMismatch(ic.getName()
									.toString()));
						} else {
							((UniqueConstraint) source).addReference(ic);
						}
					}
					// Remove the processed key reference by moving the last
					// constraint into its slot, then revisit that slot.
					if (m_constraintCount > 1) {
						// Removes the processed key reference by moving the last entry into its
						// slot, then steps i back so that slot is checked again. For example, with
						// [key, ref1, ref2] and a count of 3, ref1 at index 1 is replaced by ref2,
						// the count becomes 2, and index 1 is visited again. References that
						// reported an error are removed too, so only key constraints remain
						// afterwards.
						m_constraints[i] = m_constraints[m_constraintCount - 1];
						m_constraints[m_constraintCount - 1] = null;
					}
					// When the reference is the only entry, its slot is not cleared, but the count
					// drops to 0, so nothing reads it again.
					m_constraintCount--;
					i--;
				}
			}
		}
	}

	/**
	 * Gets value constraint of this element.
	 *
	 * @return Value constraint of this element.
	 */
	private CharArrayReference getValueConstraint() {
		CharArrayReference value = null;
		// A default value takes precedence over a fixed value.
		if (m_defaultValue != null) value = m_defaultValue;
		else if (m_fixedValue != null) value = m_fixedValue.getValue();
		return value;
	}

}
