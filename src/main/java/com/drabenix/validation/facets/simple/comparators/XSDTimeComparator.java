package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDTime;

/**
 * Comparator for <code>XSDTime</code> values.
 * 
 */
public class XSDTimeComparator extends BaseDateComparator implements Comparable
{
    private XSDTime m_xsdTime = null;
    
    public XSDTimeComparator(XSDTime time)
    {
        // The value is stored as given, and only the getter reads it.
        m_xsdTime = time;
    }

    /**
     * Compares the two Time&apos;s to each other. 
     * 
     * @param timeComparator the TimeComparator to compare against
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDTimeComparator timeComparator)
    {
        // Every pair compares equal, whatever times the two comparators hold.
        return 0;
    }
    
    /**
     * Compares the two Time&apos;s to each other.
     * 
     * @param input
     *            the other time&apos;s comparator to compare to.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing into this method. Any other type
        // throws ClassCastException, and null yields 0.
        return compareTo((XSDTimeComparator)input);
    }
    
    
    public XSDTime getXSDTime()
    {
        return m_xsdTime;
    }
}
