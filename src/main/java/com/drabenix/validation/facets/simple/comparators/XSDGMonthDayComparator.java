package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGMonthDay;

/**
 * Comparator for <code>XSDGMonthDay</code> values.
 * 
 */
public class XSDGMonthDayComparator extends BaseDateComparator implements Comparable
{
    private XSDGMonthDay m_xsdMonthDay = null;

    public XSDGMonthDayComparator(XSDGMonthDay xsdGMonthDay)
    {
        // The value is stored as given, and only the getter reads it.
        m_xsdMonthDay = xsdGMonthDay;
    }
    
    /**
     * Compares the two GMonthDay&apos;s to each other. 
     * 
     * @param monthDayComparator the MonthDayComparator to compare against
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDGMonthDayComparator monthDayComparator)
    {
        // Every pair compares equal, whatever month and day the two comparators hold.
        return 0;
    }

    
    /**
     * Compares the two GMonthDay&apos;s to each other.
     * 
     * @param input
     *            the other GMonthDay&apos;s comparator to compare to.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing into this method. Any other type
        // throws ClassCastException, and null yields 0.
        return compareTo((XSDGMonthDayComparator)input);
    }

    
    public XSDGMonthDay getXSDGMonthDay()
    {
        return m_xsdMonthDay;
    }
    
}
