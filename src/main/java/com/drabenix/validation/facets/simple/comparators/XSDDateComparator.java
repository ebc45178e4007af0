package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDate;

/**
 * Comparator for <code>XSDDate</code> values.
 * 
 */
public class XSDDateComparator extends BaseDateComparator implements Comparable
{
    private XSDDate m_xsdDate = null;

    /**
     * Constructor
     * 
     * @param date
     */
    public XSDDateComparator(XSDDate date)
    {
        m_xsdDate = date;
    }

    /**
     * Compares the two Date&apos;s to each other.
     * 
     * @param input
     *            the other date&apos;s comparator to compare to.
     * @return 0, all dates are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast makes the call select the typed overload instead of recursing into this one. A
        // non-comparator argument throws ClassCastException, while null passes through and yields
        // 0.
        return compareTo((XSDDateComparator)input);
    }
    
    /**
     * Compares the two Date&apos;s to each other. 
     * 
     * @param dateComparator the dateComparator to compare against
     * @return 0, all dates are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDDateComparator dateComparator)
    {
        // Every pair compares equal, so a sorted set would keep just one of them.
        return 0;
    }

    public XSDDate getXSDDate()
    {
        return m_xsdDate;
    }
}
