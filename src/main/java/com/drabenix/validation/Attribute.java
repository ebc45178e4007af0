package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.FixedValueFacet;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.TypedValue;

/**
 * Attribute declaration: a name, a base simple type, an optional default or fixed value, and a
 * cardinality of OPTIONAL, PROHIBITED or REQUIRED.
 */
public class Attribute extends SchemaComponent {

	//----------------------------------------------------------------
	// Class constants.
	//----------------------------------------------------------------

	public static final int     CLASS = 2;

	// Cardinality (multiplicity) constants.
	public static final int     OPTIONAL    = 1;
	public static final int     PROHIBITED  = 2;
	public static final int     REQUIRED    = 3;

	//----------------------------------------------------------------
	// Class data.
	//----------------------------------------------------------------

	public static final Attribute ANY = new Attribute(QName.ANY, BasicTypes.XS_ANY_SIMPLE_TYPE);

	//----------------------------------------------------------------
	// Private data.
	//----------------------------------------------------------------

	private CharArrayReference m_defaultValue;
	private FixedValueFacet    m_fixedValue;
	private int                m_cardinality;
	private boolean            m_isDerivedFromID;


	//----------------------------------------------------------------
	// Package class functions.
	//----------------------------------------------------------------

	/**
	 * Default constructor.
	 */
	public Attribute() {
		// Default, fixed value and cardinality stay at null, null and 0, and 0 is none of the
		// cardinality constants until setCardinality is called.
		super();
		m_isDerivedFromID = false;
	}


	public Attribute(QName name) {
		super(name);
		m_defaultValue    = null;
		m_fixedValue      = null;
		m_cardinality     = OPTIONAL;
		m_isDerivedFromID = false;
	}


	public Attribute(QName name, int flags) {
		super(name, flags);
		m_defaultValue    = null;
		m_fixedValue      = null;
		m_cardinality     = OPTIONAL;
		m_isDerivedFromID = false;
	}


	public Attribute(QName name, int flags, CharArrayReference defaultValue, CharArrayReference fixedValue, int cardinality) {
		super(name, flags);
		m_defaultValue = defaultValue != null ? defaultValue.copy(true) : null;
		m_fixedValue   = fixedValue != null ? new FixedValueFacet(this, fixedValue) : null;
		// Stored as given; copy() passes a value of 0 or less only when none is supplied, and then
		// substitutes this attribute's own.
		m_cardinality  = cardinality;
		m_isDerivedFromID = false;
	}


	/**
	 * Special constructor used to create the class "ANY".
	 */
	private Attribute(QName name, SchemaComponent type) {
		super(name, 0);
		assert type != null : "Attribute(): type is null.";
		// The ID flag is taken from the given type, because this constructor sets no base for
		// resolve() to inspect.
		m_isDerivedFromID = type.isDerivedFrom(BasicTypes.XS_ID);
	}


	//----------------------------------------------------------------
	// SchemaComponent implementation.
	//----------------------------------------------------------------


	public String toString() {
		return new StringBuffer("attribute ").append(getName()).toString();
	}


	/*
	 * @see com.drabenix.validation.SchemaComponent#sample(OutputSequence, SampleParameters)
	 */
	public void sample(OutputSequence output, SampleParameters parameters) throws TLException {
		// The sample comes from this attribute's own facet, or from its base type's facet when it
		// has none, so the base must be set before sampling.
		ValidationFacet validator = getValidationFacet();
		if (validator == null) {
			validator = getBase().getValidationFacet();
		}
		TypedValue node = validator.sample(parameters);

		TypeAnnotation annotation = parameters.getElementAnnotation();
		annotation.reset();
		annotation.setTypedValue(node);
		annotation.setSchemaType(getBase());

		CharArrayReference uri = getName().getNamespaceURI();

		PrefixMapping mapping = parameters.getInScopeNamespaces();
		CharArrayReference prefix = mapping.resolveReverse(uri, true);
		boolean addNamespace = false;
		// No prefix is in scope for the URI. With no namespace, the prefix is empty. Otherwise a
		// declaration must be written, using the schema location's default prefix or a generated
		// one.
		if (prefix == null) {
			if (uri == null) {
				prefix = CharArrayReference.NULL_REFERENCE;
			}
			else {
				addNamespace = true;
				// Generate a prefix.
				prefix = getSchemaLocation() != null ? getSchemaLocation().getDefaultPrefix() : null;
				if (prefix == null) {
					prefix = parameters.autoGeneratePrefix(uri);
				}
			}
		}
		// An empty prefix stands for the default namespace and is passed on as null.
		if (prefix.length() == 0) { // The default namespace.
			prefix = null;
		}

		output.storeAttribute(
				parameters.nextNodeId(),
				prefix,
				parameters.resolve(getName()),
				node,
				parameters.getCurrentDepth(),
				annotation,
				null, // pTypeName
				true);

		// The declaration is written after the attribute, and the mapping is registered at
		// currentDepth - 1, one level above the attribute's depth.
		if (addNamespace) {
			output.storeNamespace(parameters.nextNodeId(), prefix, uri, parameters.getCurrentDepth(), null, true);
			mapping.put(prefix, uri, parameters.getCurrentDepth() - 1);
		}
	}


	public boolean hasSimpleContent() {
		return true;
	}


	public final int getClassId() {
		return CLASS;
	}


	/**
	 * Attributes never have content models, only complex types.
	 *
	 * @return Always returns <tt>null</tt>.
	 */
	public final ContentModel getContentModel() {
		return null;
	}


	/**
	 * Attributes never have attribute models, only complex types.
	 *
	 * @return Always returns <tt>null</tt>.
	 */
	public final AttributeModel getAttributeModel() {
		return null;
	}


	/**
	 * Attributes cannot have content models, only complex types.
	 */
	public final void setContentModel(ContentModel contentModel) {}


	/**
	 * Attributes cannot have attribute models, only complex types.
	 */
	public final void setAttributeModel(AttributeModel attributeModel) {
		// Unlike setContentModel, which ignores its argument, this always throws.
		throw new UnsupportedOperationException("setAttributeModel");
	}


	/**
	 * @see com.drabenix.validation.SchemaComponent#validateSemantics(ValidationContext, CharArrayReference, TypeAnnotation)
	 */
	public void validateSemantics(ValidationContext context, CharArrayReference value, TypeAnnotation annotation) throws ValidationException {
		// The value is checked against the base type, or the generic check when there is none, and
		// then against the fixed value, so it must pass both.
		if (getBase() != null) {
			getBase().validateSemantics(context, value, annotation);
		}
		else {
			super.validateSemantics(context, value, annotation);
		}
		if (m_fixedValue != null) {
			m_fixedValue.validate(context, value, annotation);
		}
	}


	/**
	 * @see com.drabenix.validation.SchemaComponent#resolve(ValidationContext)
	 */
	public SchemaComponent resolve(ValidationContext context) throws ValidationException {
		// Marked resolved before resolving the base, so a cycle that leads back here returns at
		// once instead of recursing.
		if (!isResolved()) {
			super.setIsResolved(true);
			super.resolve(context);
			SchemaComponent base = getBase();
			if (base != null) {
				m_base = base.resolve(context);
				int classId = m_base != null ? m_base.getClassId() : -1;
				// The resolved base must have class id SimpleType.CLASS. Any other id, including -1 for a null
				// result, is reported; a type that is not found leaves anySimpleType as the base.
				if (classId != SimpleType.CLASS) {
					context.error(SchemaComponentConstraint.illegalAttributeType(toString(), base.toString()));
				}
				if (m_base == null) setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
				// Determine if the attribute is derived from ID here, so we don't have to do it everytime an attribute is validated.
				m_isDerivedFromID = m_base.isDerivedFrom(SimpleType.CLASS, KeywordTable.ID);
				if (m_fixedValue != null) {
					// An ID-derived type with a fixed value is reported, and the fixed value is
					// still checked against the type.
					if (m_isDerivedFromID) {
						context.error(SchemaComponentConstraint.attributeFixedWithID(toString()));
					}
					boolean catchExceptions = false;
					TypeAnnotation annotation = new TypeAnnotation();
					CharArrayReference value = m_fixedValue.getValue();
					try {
						// Forcing exceptions makes a type mismatch throw, so it can be reported as
						// attributeProperties. The earlier setting is restored in finally.
						catchExceptions = context.forceExceptions(true);
						m_base.validateSemantics(context, value, annotation);
					}
					catch (TLException e) {
						context.error(SchemaComponentConstraint.attributeProperties(value.toString(), toString()));
					}
					finally {
						annotation.reset();
						context.forceExceptions(catchExceptions);
					}
				}
				if (m_defaultValue != null) {
					TypeAnnotation annotation = new TypeAnnotation();
					boolean catchExceptions = false;
					try {
						catchExceptions = context.forceExceptions(true);
						m_base.validateSemantics(context, m_defaultValue, annotation);
					}
					catch (TLException e) {
						context.error(SchemaComponentConstraint.attributeProperties(m_defaultValue.toString(), toString()));
					}
					finally {
						annotation.reset();
						context.forceExceptions(catchExceptions);
					}
				}
			}
			else {
				// Without a base, the type becomes anySimpleType, and the default and fixed values
				// are not checked.
				setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
			}
		}
		return this;
	}


	/*
	 * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
	 */
	public final CharArrayReference defaultValue(ValidationContext context) throws TLException {
		if (m_base != null) {
			m_base.defaultValue(context);
		}
		return m_defaultValue;
	}


	//----------------------------------------------------------------
	// Public methods.
	//----------------------------------------------------------------

	public final boolean matches(QName name, SchemaComponent type) {
		assert getBase() != null : "Attribute::matches(): element has no type.";
		// A null name or null type matches anything. The base must be set.
		return (name == null || name.matches(getName())) && (type == null || getBase().isDerivedFrom(type));
	}


	/**
	 * Returns whether or not this <tt>Attribute</tt> is of (or derived from) type <tt>xs:ID</tt>.
	 */
	public final boolean isDerivedFromID() {
		return m_isDerivedFromID;
	}


	/**
	 * Builds a copy for one use of this declaration. A non-null default, annotation or positive
	 * cardinality overrides the stored one. The fixed value is only the argument, never inherited,
	 * and flags become 0. A new fixed value that fails the stored fixed facet is reported, but the
	 * copy is still built.
	 */
	Attribute copy(ValidationContext context, CharArrayReference fixedValue, CharArrayReference defaultValue, int cardinality, Object annotation) throws ValidationException {
		if (fixedValue != null && m_fixedValue != null) {
			TypeAnnotation dummy = new TypeAnnotation();
			dummy.setSchemaType(getBase());

			boolean catchExceptions = false;
			try {
				catchExceptions = context.forceExceptions(true);
				m_fixedValue.validate(context, fixedValue, dummy);
			}
			catch (ValidationException e) {
				context.error(SchemaComponentConstraint.attributeFixedValue(toString(), fixedValue.toString(), m_fixedValue.toString()));
			}
			finally {
				context.forceExceptions(catchExceptions);
			}
		}
		Attribute result = new Attribute(
				getName(),
				0,
				defaultValue != null ? defaultValue : m_defaultValue,
				fixedValue,
				cardinality > 0 ? cardinality : m_cardinality);
		result.setAnnotation(annotation != null ? annotation : getAnnotation());
		result.setBase(getBase());
		return result;
	}


	/**
	 * Returns the default value, or the fixed value when there is no default value.
	 */
	public final CharArrayReference getDefaultValue() {
		return m_defaultValue != null ? m_defaultValue : (m_fixedValue != null ? m_fixedValue.getValue() : null);
	}


	/**
	 * Sets the default value.
	 */
	public final void setDefaultValue(CharArrayReference defaultValue) {
		m_defaultValue = defaultValue;
	}


	/**
	 * Cardinality is either OPTIONAL (minOccurs == 0),
	 * PROHIBITED (i.e. irrelevant) or REQUIRED.
	 */
	public final int getCardinality() {
		return m_cardinality;
	}


	/**
	 * Cardinality is either (OPTIONAL (minOccurs == 0),
	 * PROHIBITED (i.e. irrelevant) or REQUIRED).
	 */
	public final void setCardinality(int cardinality) {
		m_cardinality     = cardinality;
	}


	/**
	 * Returns true when this is a required attribute.
	 */
	public final boolean isRequired() {
		return m_cardinality == REQUIRED;
	}


	/**
	 * Returns true when this is an optional attribute.
	 */
	public final boolean isOptional() {
		return m_cardinality == OPTIONAL;
	}


	/**
	 * Returns true when the attribute is not allowed.
	 */
	public final boolean isProhibited() {
		return m_cardinality == PROHIBITED;
	}


	/**
	 * Returns the fixed value, or <tt>null</tt> when there is none.
	 */
	public final CharArrayReference getFixedValue() {
		return m_fixedValue != null ? m_fixedValue.getValue() : null;
	}


	/*
	 * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
	 */
	public int toXML(QNameTable qnameTable, OutputSequence xmlOutputSequence, int parentId, int location, int endSibling) throws TLException {
		// Attributes cannot be written with toXML, so this always throws.
		throw new UnsupportedOperationException();
	}
}
