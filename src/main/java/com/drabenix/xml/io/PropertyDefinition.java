package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

 /**
 * This class maintains the definition of a property (name and value type) and provides access to it via an accessor.
 */
public class PropertyDefinition {
  /** The property name. */
  private final QName m_name;

  /** The type of the property being represented. */
  private final int m_type;

  /** The prototype for the property being represented. */
  private final TypedValue m_prototype;

  /**
   * Creates a new instance with a given property name and value type.
   * @param name The name of the represented property.
   * @param type The type identifier for the represented property value.
   */
  public PropertyDefinition(final QName name, final int type) {
    m_name = name;
    m_type = type;
    // One prototype is created per definition and is never handed out directly.
    m_prototype = TypedValueFactory.typedValueFor(m_type);
  }

  /**
   * Creates a new property with the same definition as another.
   * @param propertyDefinition The property definition to be used as a basis for this one.
   */
  protected PropertyDefinition(final PropertyDefinition propertyDefinition) {
    m_name = propertyDefinition.m_name;
    m_type = propertyDefinition.m_type;
    // The copy shares the same prototype instance.
    m_prototype = propertyDefinition.m_prototype;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    // The type must be a valid index into DataTypes.NAMES, or this throws.
    return "property-definition[" + getName() + "(of type " + DataTypes.NAMES[getType()] + ")]";
  }

  /**
   * Access the name of this represented property.
   * @return The name of this represented property.
   */
  public final QName getName() {
    return m_name;
  }

  /**
   * Access the type of this represented property.
   * @return The type of this represented property.
   */
  public final int getType() {
    return m_type;
  }

  /**
   * Retrieve the instance of the represented property by interrogating the given accessor.
   * @param accessor The property accessor to be used to extract the value for the represented property.
   * @return The instance of the represented property.
   * @throws TLException If there was an error getting the property value.
   */
  public TypedValue getProperty(final PropertyAccessor accessor) throws TLException {
    // make a copy of the prototype to receive the value of the property
    // value from the given accessor
    TypedValue result = m_prototype.copyValue(true);
    // The accessor fills the fresh copy, so each call returns an independent result.
    accessor.getProperty(result, m_name);
    return result;
  }
}
