/*
 * Base for character-valued meta nodes whose value can be converted to another schema type; these
 * nodes report node type 17 and are not chunkable. The current type comes from m_basicTypeI once
 * setBasicType has been called, otherwise from the type annotation. cast() converts the value
 * through a pair of TypedValue objects and records the result with setType, which creates or
 * updates the annotation.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.SchemaType;
import com.drabenix.util.xml.SchemaTypeFactory;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.UniqueId;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public abstract class CastableMetaNode extends BaseMetaNode implements CharacterBasedMetaNode {

	/**
	 * Sentinel for "no explicit basic type", in which case type lookups fall back to the type
	 * annotation.
	 */
	private static final int NO_TYPE = -1;
	
	/**
	 * Set through setBasicType; passing -1 restores the fallback to the annotation.
	 */
	private int m_basicTypeI = NO_TYPE;
	
	/**
	 *  Don't perform any set up 
	 */
	public CastableMetaNode() {
		super();
	}
	

	/**
	 * Create the metatdata for a castable metanode
	 * 
	 * @param depth depth
	 * @param parentUniqueId parent Unique ID
	 */
	public CastableMetaNode(int depth, UniqueId parentUniqueId) {
		super(depth, parentUniqueId);
	}

	public void cast(SchemaType type) throws TLException {
		// Does nothing when the target already equals the current schema type.
		if (!isSameType(type)) {
			TypedValue source = TypedValueFactory.typedValueFor(getSchemaBasicType());
			TypedValue target = TypedValueFactory.typedValueFor(type.getIntValue());
			// The source wraps the raw characters from getValue() under the current type, and
			// coerceFrom converts them into the target type.
			source.attach(getValue());
			target.coerceFrom(source);
			setType(target);
			source.release();
			target.release();
		}
	}

	@Override
	public int getNodeType() {
		return 17;
	}

	@Override
	public boolean isChunkableNode() {
		return false;
	}

	public int getSchemaBasicType() {
		// An explicit basic type takes precedence; without one, getTypeAnnotation() must return a
		// non-null annotation.
		return (m_basicTypeI == NO_TYPE 
				? getTypeAnnotation().getBasicType()
				: m_basicTypeI);
	}

	public SchemaType getSchemaType() {
		return (m_basicTypeI == NO_TYPE
				? SchemaTypeFactory.getInstance().getSchemaType(getTypeAnnotation().getBasicType())
				: SchemaTypeFactory.getInstance().getSchemaType(m_basicTypeI)); 
	}

	/*
	 *  (non-Javadoc)
	 * @see com.drabenix.xml.parser.nodes.CharacterBasedMetaNode#getValue()
	 */
	@Override
	public abstract CharArrayReference getValue();

	public boolean isSameType(SchemaType type) {
		return getSchemaType().equals(type);
	}


	/**
	 * sets the basic type of the node
	 * 
	 * @param basicTypeI basic schema type
	 */
	public void setBasicType(int basicTypeI)
	{
		m_basicTypeI = basicTypeI;
	}


	/**
	 * sets the type of the node
	 * 
	 * @param typedValue typed value
	 */
	public void setType(TypedValue typedValue)
	{
		TypeAnnotation typeAnnotation = getTypeAnnotation();
		// Without an annotation, a new one gets only the schema type. The typed value itself is
		// stored only when an annotation already exists.
		if(typeAnnotation == null)
		{
			TypeAnnotation newTypeAnnotation = new TypeAnnotation();
			newTypeAnnotation.setSchemaType(BasicTypes.getInstance().getBasicType(typedValue.getTypeId()));
			setTypeAnnotation(newTypeAnnotation);
		}
		else
		{
			typeAnnotation.setSchemaType(BasicTypes.getInstance().getBasicType(typedValue.getTypeId()));
			typeAnnotation.setTypedValue(typedValue);
		}
	}
}
