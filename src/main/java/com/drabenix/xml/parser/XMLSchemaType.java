/*
 * Mutable holder that pairs an integer component type with a base SchemaComponent, both readable
 * and replaceable through its getters and setters.
 */
package com.drabenix.xml.parser;

import com.drabenix.validation.SchemaComponent;

public class XMLSchemaType implements SchemaType
{
	/**
	 * -1 is the value the no-argument constructor passes when no type is given.
	 */
	private int m_componentType = -1;
	private SchemaComponent m_baseComponent;

	public XMLSchemaType() 
	{
		this(-1, null);
	}
	
	public XMLSchemaType(int componentType, SchemaComponent baseComponent)
	{
		m_componentType = componentType;
		m_baseComponent = baseComponent;
	}
	
	public int getComponentType() {
		return m_componentType;
	}
	
	public SchemaComponent getComponentBase() {
		return m_baseComponent;
	}

	public void setComponentType(int componentType) {
 		m_componentType = componentType;
	}
	
	public void setComponentBase(SchemaComponent baseComponent) {
		m_baseComponent = baseComponent;
	}
}
