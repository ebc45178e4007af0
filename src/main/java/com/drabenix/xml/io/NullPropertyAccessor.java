package com.drabenix.xml.io;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;

import java.util.Iterator;

/**
 * The {@link NullPropertyAccessor} returns {@link TypedValue#makeEmpty()}.
 * It is implemented as singleton.
 */
public final class NullPropertyAccessor implements PropertyAccessor {
    private static final NullPropertyAccessor INSTANCE = new NullPropertyAccessor();

    /**
     * Private constructor, since it is a singleton.
     */
    private NullPropertyAccessor() {
    }

    /**
     * Returns an empty TypedValue.
     * @see PropertyAccessor#getProperty
     */
    public final void getProperty(TypedValue result, QName qName) {
        // Clears the caller's TypedValue in place, whatever qName is asked for; result must not be
        // null.
        result.makeEmpty();
    }

    /**
     * Returns the empty property set.
     * @see PropertyAccessor#getProperties()
     */
    public Iterator<PropertyDefinition> getProperties() {
        // Returns the shared NO_PROPERTIES on every call, never a new iterator.
        return NO_PROPERTIES;
    }

    /**
     * Returns the singleton instance of the NullPropertyAccessor.
     *
     * @return the singleton instance, always available.
     */
    public static NullPropertyAccessor getInstance() {
        return INSTANCE;
    }
}
