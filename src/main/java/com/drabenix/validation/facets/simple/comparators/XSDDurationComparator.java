package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDuration;

/**
 * Comparator for <code>XSDDuration</code> values.
 * 
 */
public class XSDDurationComparator implements Comparable
{

    /**
     * Unlike the other comparators this class does not extend BaseDateComparator, so none of the
     * zone helpers are available here.
     */
    private XSDDuration m_xsdDuration = null;
    
    public XSDDurationComparator(XSDDuration xsdDuration)
    {
        m_xsdDuration = xsdDuration;
    }
    
    public int compareTo(Object input)
    {
        // The cast picks the typed overload instead of recursing. Other types throw
        // ClassCastException, and null yields 0.
        return compareTo((XSDDurationComparator)input);
    }
    
    /**
     * Compares the two duration&apos;s to each other. 
     * 
     * @param durationComparator the DurationComparator to compare against
     * @return 0, all durations are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDDurationComparator durationComparator)
    {
        // Every pair of durations compares equal.
        return 0;
    }

    public XSDDuration getXSDDuration()
    {
        return m_xsdDuration;
    }
}
