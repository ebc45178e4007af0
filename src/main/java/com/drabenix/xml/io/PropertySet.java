package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

 /**
 * This objects represents a set of properties and provides access to them via the property accessor interface.
 */
public class PropertySet implements PropertyAccessor {
  /** A set of properties. */
  protected Property[] m_properties;

  /** The amount of items in the property set. */
  protected int m_count;

  /** Should properties be searched starting from first to last. */
  private final boolean m_lookupFrontToBack;

  /** Keeps track of changes in the property set. */
  private int m_version;

  /**
   * Creates a new instance holding a single property.
   * @param property The initial property in the set to be managed by this object.
   */
  public PropertySet(final Property property) {
    // The backing array holds exactly one slot, so adding a new name grows it to 1 + 1 + 31 = 33
    // slots.
    this(new Property[] { property }, 1, true);
    assert property != null : "Method should not be called with a null property.";
  }

  /**
   * Creates a new instance with a given initial collection of properties to be managed.
   * @param properties The definitions for the properties to be managed by this object.
   */
  public PropertySet(final Property[] properties) {
    this(properties, properties.length, true);
  }

  /**
   * Creates a new instance with an initial collection of properties to be managed.
   * @param properties The definitions for the properties to be managed by this object.
   * @param count The number of definitions that are to be added to this object.
   */
  public PropertySet(final Property[] properties, final int count) {
    this(properties, count, true);
  }

  /**
   * Creates a new instance with an initial collection of properties and a lookup direction.
   * @param properties The definitions for the properties to be managed by this object.
   * @param count The number of definitions that are to be added to this object.
   * @param lookupFrontToBack This flag indicates the direction for searching for properties.
   */
  protected PropertySet(final Property[] properties, final int count, final boolean lookupFrontToBack) {
    assert properties != null;
    // This check runs only when assertions are enabled, and only the first count entries are
    // inspected.
    assert validate(properties, count) : "Part-empty property arrays are not allowed.";

    m_properties = properties;
    m_count = count;
    m_lookupFrontToBack = lookupFrontToBack;
  }

  /**
   * {@inheritDoc}
   */
  public void getProperty(final TypedValue result, final QName propertyName) throws TLException {
    result.makeEmpty();

    // Front-to-back returns the earliest matching property. Back-to-front lets later entries
    // override earlier ones.
    if (m_lookupFrontToBack) {
      for (int i = 0; i < m_count; ++i) {
        m_properties[i].getProperty(result, propertyName);

        if (!result.isEmpty()) {
          break;  // for
        }
      }
    } else {
      for (int i = m_count - 1; i >= 0; --i) {
        m_properties[i].getProperty(result, propertyName);

        if (!result.isEmpty()) {
          break;  // for
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Iterator<PropertyDefinition> getProperties() {
    return new ArrayIterator<PropertyDefinition>(m_properties, m_count);
  }

  /**
   * Create a copy of this property set.
   * @return A new object with the same set of properties as this one.
   */
  public PropertySet copy() {
    Property[] newArray = new Property[m_count];
    // The copy has a new array exactly m_count long, but shares the same Property objects.
    System.arraycopy(m_properties, 0, newArray, 0, m_count);
    return new PropertySet(newArray, m_count, m_lookupFrontToBack);
  }

  /**
   * Add or update the definition of a property based on a name and the value for it.
   * @param propertyName The name of the property to be replaced.
   * @param typedValue The value for the property.
   */
 public final void merge(final QName propertyName, final TypedValue typedValue) {
    for (int i = 0; i < m_count; ++i) {
      Property t = m_properties[i];

      // Names match by reference, not by equals.
      if (t.getName() == propertyName) {
        if (!t.getTypedValue().equals(typedValue)) {
          // The entry is replaced only when the value differs; replacing does not change the
          // version.
          m_properties[i] = new Property(propertyName, typedValue.copyValue(true));
        }

        return;
      }
    }

    // no prop found - create a new one
    ensureCapacity(1);
    m_properties[m_count] = new Property(propertyName, typedValue.copyValue(true));
    m_count++;
    // The version advances only when a property is appended.
    m_version++;
  }

  /**
   * Add a property to the set.
   * @param propertyName The name of the property to add.
   * @param typedValue The value for the property to add.
   */
  public final void add(final QName propertyName, final TypedValue typedValue) {
    if (m_properties != null) {
      for (int i = 0; i < m_count; ++i) {
        Property t = m_properties[i];
        // On a duplicate name, the first value is kept and the new one is ignored.
        if (t.getName() == propertyName) {
          // no need to store duplicates; do nothing
          return;
        }
      }

      ensureCapacity(1);
      m_properties[m_count] = new Property(propertyName, typedValue.copyValue(true));
      m_count++;
    } else {
      // Without an array, add starts with 32 slots.
      m_properties = new Property[32];
      m_properties[0] = new Property(propertyName, typedValue.copyValue(true));
      m_count = 1;
    }

    m_version++;
  }

  /**
   * Resize the internal collection of properties to make sure that enough capacity exist to contain the given number of properties.
   * @param additionalCount The additional capacity to let flow.
   */
  protected final void ensureCapacity(final int additionalCount) {
    // Grows only when full. For example, with 32 entries and additionalCount 1, the new length is
    // 32 + 1 + 31 = 64.
    if (m_count == m_properties.length) {
      Property[] newArray = new Property[m_count + additionalCount
                                         + (32 - (additionalCount & 0x0000001F))];
      System.arraycopy(m_properties, 0, newArray, 0, m_count);
      m_properties = newArray;
    }
  }

  /**
   * Check if an array does not contain null objects in it (this is not allowed in a PropertySet instance).
   * @param array The array to be checked for null object presence.
   * @param length The amount of objects to check.
   * @return <code>true</code> if the array does not contain null objects. Otherwise, it will return <code>false</code>.
   */
  private static boolean validate(final Property[] array, final int length) {
    boolean valid = true;

    for (int i = 0; i < length; i++) {
      if (array[i] == null) {
        valid = false;
        break;
      }
    }

    return valid;
  }

  /**
   * Access the version number for the this property set.
   * @return The version number for the this property set.
   */
  protected final int getVersion() {
    return m_version;
  }
}
