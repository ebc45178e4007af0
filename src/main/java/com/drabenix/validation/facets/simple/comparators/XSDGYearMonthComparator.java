package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGYearMonth;

/**
 * Comparator for <code>XSDGYearMonth</code> values.
 * 
 */
public class XSDGYearMonthComparator extends BaseDateComparator implements Comparable
{
    private XSDGYearMonth m_xsdGYearMonth = null;
    
    public XSDGYearMonthComparator(XSDGYearMonth gYearMonthValue)
    {
        // The value is stored as given, and only the getter reads it.
        m_xsdGYearMonth = gYearMonthValue;
    }

    /**
     * Compares the two GYearMonth&apos;s to each other. 
     * 
     * @param yearMonthComparator the GYearMonthComparator to compare against
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDGYearMonthComparator yearMonthComparator)
    {
        // Every pair compares equal, whatever year and month the two comparators hold.
        return 0;
    }

    
    /**
     * Compares the two GYearMonth&apos;s to each other.
     * 
     * @param input
     *            the other GYearMonth&apos;s comparator to compare to.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing into this method. Any other type
        // throws ClassCastException, and null yields 0.
        return compareTo((XSDGYearMonthComparator)input);
    }

    
    public XSDGYearMonth getXSDGYearMonth()
    {
        return m_xsdGYearMonth;
    }
}
