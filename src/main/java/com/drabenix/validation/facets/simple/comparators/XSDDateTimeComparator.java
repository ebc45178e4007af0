package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDate;
import com.drabenix.validation.facets.simple.XSDDateTime;
import com.drabenix.validation.facets.simple.XSDTime;

/**
 * Comparator for <code>XSDDateTime</code> values.
 * 
 */
public class XSDDateTimeComparator extends BaseDateComparator implements Comparable
{
    private XSDDateTime m_xsdDateTime = null;
    
    public XSDDateTimeComparator(XSDDateTime xsdDateTime)
    {
        m_xsdDateTime = xsdDateTime;
    }
    
    /**
     * Compares the two DateTime&apos;s to each other. 
     * 
     * @param dateTimeComparator the DateTimeComparator to compare against
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XSDDateTimeComparator dateTimeComparator)
    {
        // Every pair compares equal, whatever the wrapped values.
        return 0;
    }

    
    /**
     * Compares the two DateTime&apos;s to each other.
     * 
     * @param input
     *            the other datetime&apos;s comparator to compare to.
     * @return 0, all values are treated as equal
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object input)
    {
        // The cast selects the typed overload rather than this method. Any other type throws
        // ClassCastException, and null yields 0.
        return compareTo((XSDDateTimeComparator)input);
    }
    
    /**
     * Returns the reference given to the constructor, which may be null.
     */
    public XSDDateTime getXSDGDateTime()
    {
        return m_xsdDateTime;
    }
    
    private int xmlDoesNotContainTimeZone(XSDDate date, XSDTime time, XSDDate earlierDate, XSDTime earlierTime)
    {
        return 0;
    }
    
    private int schemaDoesNotContainTimeZone(XSDDate date, XSDTime time, XSDDate earlierDate, XSDTime earlierTime)
    {
        return 0;
    }
    
    private int schemaAndXMLDocumentDoNotContainTimeZone(XSDDate xsdDate, XSDTime time, 
            XSDDate xsdDate2, XSDTime time2)
    {
        return 0;
    }
    
    private int schemaAndXMLDocumentContainsTimeZone(XSDDate date, XSDTime time, XSDDate earlierDate, XSDTime earlierTime)
    {
        return 0;
    }
}
