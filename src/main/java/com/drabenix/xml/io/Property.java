package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.SingletonIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

 /**
 * This class implements the PropertyAccessor interface. It is used to keep a property definition as a property accessor and delegate property retrieval to the property original value.
 */
public class Property extends PropertyDefinition implements PropertyAccessor {
  /** The current property value maintained by this accessor. */
  private TypedValue m_value;

  /**
   * Creates a new property with a given name and value.
   * @param name The name for the property to be represented by this object.
   * @param value The value for the property to be represented by this object.
   */
  public Property(final QName name, final TypedValue value) {
    // A null value gets type id 1 and a null value field.
    super(name, (value != null) ? value.getTypeId() : 1);
    // Keeps the result of copyValue(true) rather than the caller's instance.
    m_value = value != null ? value.copyValue(true) : null;
  }

  /**
   * Initialize a new instance by cloning the contents of a given property accessor and filtering out all properties except for a given one.
   * @param propertyAccessor The accessor to be used as the base for this object.
   * @param propertyDefinition The definition of the property to be accessed.
   * @throws TLException If there was an error getting the property value.
   */
  public Property(final PropertyAccessor propertyAccessor, final PropertyDefinition propertyDefinition) throws TLException {
    // The prototype and type are shared with the given definition; the value is read from the
    // accessor through that definition.
    super(propertyDefinition);

    // extract the property from the given accessor
    m_value = propertyDefinition.getProperty(propertyAccessor);
  }

  // ***********************************************************************
  // The implementation of the PropertyAccessor interface
  // ***********************************************************************

  /**
   * {@inheritDoc}
   */
 public void getProperty(final TypedValue typedValue, final QName propertyName) throws TLException {
    // Names are compared by reference. When they do not match, typedValue is left untouched, and
    // PropertySet relies on this to keep searching.
    if (propertyName == getName()) {
      if (m_value.isEmpty()) {
        typedValue.makeEmpty();
      } else {
        m_value.inCanonicalForm(typedValue);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Iterator<PropertyDefinition> getProperties() {
    // Reports the type of the current value, not the stored definition type.
    return new SingletonIterator<PropertyDefinition>(new PropertyDefinition(getName(), m_value.getTypeId()));
  }

  /**
   * Provide a string that can be used in debugging.
   * @return A string containing a descriptive message.
   */
  public String toString() {
    return "property[" + getName() + "=" + getTypedValue() + "]";
  }

  /**
   * Access the current value maintained for the represented property.
   * @return The value for the represented property.
   */
  public final TypedValue getTypedValue() {
    return m_value;
  }

}
