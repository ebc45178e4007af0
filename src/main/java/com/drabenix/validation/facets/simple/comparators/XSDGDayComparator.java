package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGDay;

/**
 * The <code>XSDGDayComparator</code> provides basic comparison for the GDay
 * class.
 * 
 */
public class XSDGDayComparator extends BaseDateComparator implements Comparable
{
    private XSDGDay m_xsdDay = null;

    public XSDGDayComparator(XSDGDay gDayValue)
    {
        // The value is stored as given, and only the getter reads it.
        m_xsdDay = gDayValue;
    }

    /**
     * Compares two GDay objects.
     *  
     * @param gDateValueComparator the GDay object to compare against
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDGDayComparator gDateValueComparator)
    {
        // Every pair compares equal, so ordering by this comparator leaves the input order
        // unchanged in a stable sort.
        return 0;
    }

    /**
     * Compares the to GDay objects
     * 
     * @param input
     *            the GDay object to be compare against.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing. Other types throw
        // ClassCastException, and null yields 0.
        return compareTo((XSDGDayComparator)input);
    }

    public XSDGDay getXSDGDay()
    {
        return m_xsdDay;
    }
}
