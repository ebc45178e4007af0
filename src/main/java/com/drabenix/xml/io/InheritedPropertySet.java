package com.drabenix.xml.io;

/**
 * The InheritedPropertySet is used by the OutputSequence classes for property inheritance.
 * The InheritedPropertySet is always associated with a PropertySet (or null) and has a depth.
 * This depth stores where the PropertySet is defined within the XML document.
 *
 * The OutputSequence classes would usually keep a stack of InheritedPropertySet instances
 * with entries for each depth where the InheritedPropertySet is not the identical to the one before.
 */
public class InheritedPropertySet extends PropertySet {
    /** the parent InheritedPropertySet or null */
    private final InheritedPropertySet m_parent;

    /** the associated PropertySet or null */
    private final PropertySet m_propertySet;
    /** the version of the associated PropertySet, or -1 if there is none */
    private final int m_propertySetVersion;
    /** the current depth or Integer.MIN_VALUE for the root */
    private final int m_depth;

    /** the EMPTY_PROPERTIES array */
    private static final Property [] EMPTY_PROPERTIES = new Property[0];

    /**
     * Instantiates an empty root InheritedPropertySet.
     */
    public InheritedPropertySet() {
        // The root sits at Integer.MIN_VALUE, so check(d) stops at the root for every d above that
        // value and the walk never runs off the chain.
        this(null, Integer.MIN_VALUE, null, EMPTY_PROPERTIES, 0);
    }

    /**
     * Instantiates an InheritedPropertySet with the given parameters.
     *
     * @param parent The parent InheritedPropertySet or null.
     * @param depth The depth where the associated PropertySet is defined.
     * @param propertySet The associated PropertySet or null.
     * @param propertiesArray All Properties including the associated PropertySet Properties.
     * @param count The count of valid entries in the propertiesArray.
     */
    protected InheritedPropertySet(InheritedPropertySet parent, int depth, PropertySet propertySet, Property [] propertiesArray, int count) {
        super(propertiesArray, count, false);

        m_parent = parent;
        m_depth = depth;
        m_propertySet = propertySet;
        // The version is captured now; if the same PropertySet later reports a different version,
        // isAugmentedBy returns true.
        m_propertySetVersion = propertySet != null ? propertySet.getVersion() : -1;
    }

    /**
     * Checks if this InheritedPropertySet is augmented by the given propertySet.
     * It is not augmented if the PropertySet is the one used by this InheritedPropertySet and has the same version.
     *
     * @param propertySet The new PropertySet to check, must not be null.
     * @return True, if the given PropertySet augments the properties of this InheritedPropertySet. False, otherwise.
     */
    public final boolean isAugmentedBy(PropertySet propertySet) {
        assert propertySet != null;

        // Identity, not equals: an equal but distinct PropertySet counts as augmenting.
        return m_propertySet != propertySet || m_propertySetVersion != propertySet.getVersion();
    }

    /**
     * Augments this InheritedPropertySet with the given new PropertySet given depth.
     *
     * @param propertySet The new PropertySet, must not be null.
     * @param depth The depth where the new PropertySet is used.
     * @return Returns the new InheritedPropertySet that augments this one.
     */
    public final InheritedPropertySet push(PropertySet propertySet, int depth) {
        // Copies instead of sharing, so this set stays unchanged. Example: 3 inherited and 2 new
        // properties give an array of 5, with the new ones at indexes 3 and 4.
        final int newLength = m_count + propertySet.m_count;
        final Property [] newProperties = new Property[newLength];

        System.arraycopy(m_properties, 0, newProperties, 0, m_count);
        System.arraycopy(propertySet.m_properties, 0, newProperties, m_count, propertySet.m_count);

        return new InheritedPropertySet(this, depth, propertySet, newProperties, newLength);
    }

    /**
     * Reverts this InheritedPropertySet to the one that does not has its PropertySet defined at the given depth
     *
     * @param depth The depth the PropertySet should be removed.
     * @return Returns the found InheritedPropertySet that does has its PropertySet defined at a smaller depth
     * than the given one or the same instance.
     */
    public final InheritedPropertySet check(int depth) {
        // Walks to the nearest ancestor defined above the given depth. Example: root, then a at 1,
        // then b at 3; b.check(4) is b, b.check(3) and b.check(2) are a, and b.check(1) is the
        // root.
        if (depth <= m_depth) {
            assert m_parent != null : "The root is at depth Integer.MIN_VALUE, so no real depth should be smaller.";

            InheritedPropertySet parent = m_parent;
            while (depth <= parent.m_depth) {
                parent = parent.m_parent;
                assert parent != null : "The root is at depth Integer.MIN_VALUE, so no real depth should be smaller.";
            }
            return parent;
        } else {
            return this;
        }
    }
}
