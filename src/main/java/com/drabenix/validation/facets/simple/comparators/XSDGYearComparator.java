package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGYear;

/**
 * Comparison class for GYear values. Both compareTo methods treat every pair as equal.
 */
public class XSDGYearComparator extends BaseDateComparator implements Comparable
{

    private XSDGYear m_xsdYear = null;
    
    /**
     * Constructor for the comparator.
     * @param gYearValue
     */
    public XSDGYearComparator(XSDGYear gYearValue)
    {
        m_xsdYear = gYearValue;
    }

    /**
     * Compares two <code>GYear</code> objects to each other.
     * 
     * @param yearComparator the GYear object to be compared against.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDGYearComparator yearComparator)
    {
        // Every pair compares equal, whatever years the two comparators hold.
        return 0;
    }

    /**
     * Compares two <code>GYear</code> object to each other. 
     * 
     * @param input the <code>GYear</code> to be compared against.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing. Other types throw
        // ClassCastException, and null yields 0.
        return compareTo((XSDGYearComparator)input);
    }

    public XSDGYear getXSDGYear()
    {
        return m_xsdYear;
    }
}
