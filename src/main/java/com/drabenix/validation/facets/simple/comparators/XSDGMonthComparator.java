package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGMonth;

/**
 * Comparison class for <code>GMonth</code> objects.
 * 
 */
public class XSDGMonthComparator extends BaseDateComparator implements Comparable
{
    private XSDGMonth m_gMonth = null;

    /**
     * Constructor
     * 
     * @param gMonth
     */
    public XSDGMonthComparator(XSDGMonth gMonth)
    {
        // The value is stored as given, and only the getter reads it.
        m_gMonth = gMonth;
    }

    /**
     * compares two <code>GMonth</code> objects to each other.
     * 
     * @param monthComparator the GMonth object to be compared against   
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDGMonthComparator monthComparator )
    {
        // Every pair compares equal, whatever months the two comparators hold.
        return 0;
    }
    
    /**
     * Compares two <code>GMonth</code> objects to each other.
     * 
     * @param input  the GMonth object to compare against.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing into this method. Any other type
        // throws ClassCastException, and null yields 0.
        return compareTo((XSDGMonthComparator)input);
    }

    public XSDGMonth getXSDGMonth()
    {
        return m_gMonth;
    }
}
