package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

 /**
 * This interface abstracts the definition of methods to access the properties associated with this instance of the implementing class.
 */
public interface PropertyAccessor {
  /** Predefined empty property access. */
  Iterator<PropertyDefinition> NO_PROPERTIES = new ArrayIterator<PropertyDefinition>(new PropertyDefinition[0]);

  /**
   * Retrieve the value of a given property.
   * @param result
   *          The placeholder to receive the value for the property.
   * @param propertyName
   *          The name of the property to be accessed.
   * @throws TLException
   *           If there was an error getting the property value.
   */
  void getProperty(TypedValue result, QName propertyName) throws TLException;

  /**
   * Provide access to the property definitions for the properties accessed via this accessor.
   * @return The iterator that enumerates the property definitions.
   */
  Iterator<PropertyDefinition> getProperties();
}
