package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.DateTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This is the base date comparator and provides data to the comparators. the
 * <code>BaseDateComparator</code> provides basic operations to handle the time
 * zone for the comparisons.
 * 
 */
public abstract class BaseDateComparator
{
    /**
     * defines GregorianCalendar
     */
    private final Calendar m_calendar = GregorianCalendar.getInstance();

    /**
     * timezone for the current calendar
     */
    protected final TimeZone m_TimeZone = m_calendar.getTimeZone();

    /**
     * Offset for time zone information
     */
    protected final int m_offset = m_TimeZone.getOffset(m_calendar.get(Calendar
                                            .ERA), m_calendar.get(Calendar.YEAR),
                                            m_calendar.get(Calendar.MONTH), m_calendar.get(Calendar
                                            .DAY_OF_MONTH), m_calendar.get(Calendar.DAY_OF_WEEK),
            m_calendar.get(Calendar.HOUR_OF_DAY) * 3600000 + m_calendar.get(Calendar
                                            .MINUTE) * 60000);

    /**
     * Fields initialise top to bottom, so this value and the two window offsets below depend on
     * m_TimeZone and m_offset being declared first. Each instance reads them once, at
     * construction. m_offset is the default zone's raw plus daylight offset at that moment, and
     * this value is zero in zones without daylight saving.
     */
    protected final int DAYLIGHT_SAVINGS = m_TimeZone.getDSTSavings();
    
    /**
     * dateTimeInfo offset after adding 14 hours
     */

    protected final int m_offsetPlus14 = m_offset + 50400000 - DAYLIGHT_SAVINGS;

    /**
     * dateTimeInfo offset after subtracting 14 hours
     */

    protected final int m_offsetMinus14 = m_offset - 50400000
            - DAYLIGHT_SAVINGS;

    /**
     * converts the date to UTC. *note* will assume the date contains time
     * zone information.
     * 
     * @param dateTimeInfo
     *            containing the date information and timezone.
     * @return a Calendar object with updated date in UTC
     */

    public Calendar convertToUTC(DateTimeInfo dateTimeInfo)
    {
        // 3600000 ms is one hour and 60000 ms is one minute. With m_offset 3600000, a zone of
        // +05:30 and no daylight saving, the offset is 3600000 + 18000000 + 1800000 = 23400000.
        return convertToUTCWithOffset(dateTimeInfo, m_offset + dateTimeInfo
                .getTimeZoneHour()
                * 3600000 + dateTimeInfo.getTimeZoneMinute()
                * 60000 - DAYLIGHT_SAVINGS);
    }

    /**
     * Converts the time to UTC. *note* will assume the time contains time zone
     * information.
     * 
     * @param dateInfo
     *            Contains the date information
     * @param timeInfo
     *            contains the time and time zone information
     * @return a Calendar object with updated date in UTC
     */

    public Calendar convertToUTC(DateTimeInfo dateInfo, DateTimeInfo timeInfo)
    {
        // This is the same sum as the single-value form, but the zone comes from timeInfo. The
        // zone fields of dateInfo are never read.
        return convertToUTCWithOffset(dateInfo, timeInfo, m_offset + timeInfo
                .getTimeZoneHour()
                * 3600000 + timeInfo.getTimeZoneMinute()
                * 60000 - DAYLIGHT_SAVINGS);
    }

    /**
     * Converts the date to UTC. *note* will assume the date contains time zone
     * information.
     * 
     * @param dateTimeInfo
     *            containing the date information and timezone.
     * @param offset
     *            zone offset to set on the calendar
     * @return a Calendar object with updated date in UTC
     */
    public Calendar convertToUTCWithOffset(DateTimeInfo dateTimeInfo, int offset)
    {
        // The constructor takes a zero-based month, and getMonthValue is passed to it unchanged.
        // The calendar starts in the default zone and is lenient, so out-of-range fields roll over
        // into the next unit instead of failing.
        final Calendar calendar = new GregorianCalendar(dateTimeInfo
                .getYearValue(), dateTimeInfo.getMonthValue(),
                dateTimeInfo.getDayValue(), dateTimeInfo.getHour(),
                dateTimeInfo.getMinutes(), dateTimeInfo.getSeconds());
        // Fraction seconds go straight into MILLISECOND, so they are read as milliseconds. A value
        // past 999 rolls into the seconds.
        calendar.set(Calendar.MILLISECOND, dateTimeInfo.getFractionSeconds());
        // A ZONE_OFFSET set explicitly replaces the default zone's raw offset when the instant is
        // computed. A larger offset gives an earlier instant. DST_OFFSET is still taken from the
        // default zone.
        calendar.set(Calendar.ZONE_OFFSET, offset);
        return calendar;
    }

    /**
     * converts the time to UTC. *note* will assume the time contains time zone
     * information.
     * 
     * @param dateInfo
     *            contains the date information
     * @param timeInfo
     *            contains the time and time zone information
     * @param offset
     *            zone offset to set on the calendar
     * @return a Calendar object with updated date in UTC
     */
    public Calendar convertToUTCWithOffset(DateTimeInfo dateInfo, DateTimeInfo timeInfo, int offset)
    {
        // Year, month and day come from dateInfo, while the clock fields, fraction and zone come
        // from timeInfo. The two parts may therefore be separate objects.
        final Calendar calendar = new GregorianCalendar(dateInfo
                                                        .getYearValue(),
                                                        dateInfo.getMonthValue(), dateInfo
                                                        .getDayValue(), timeInfo
                                                        .getHour(), timeInfo.getMinutes(), timeInfo
                                                        .getSeconds());
        calendar.set(Calendar.MILLISECOND, timeInfo.getFractionSeconds());
        calendar.set(Calendar.ZONE_OFFSET, offset);
        return calendar;

    }

    /**
     * Detemine whether a timezone is associated with this value; -25 marks a
     * missing timezone.
     * 
     * @param timezone
     *            the value to determine if timezone exists or not
     * @return <code>true</code> if the timezone exists, returns
     *         <code>false</code> if timezone is not present.
     */
    public boolean containsTimeZone(int timezone)
    {
        boolean containsTimeZone = false;
        // Only -25 means no zone is present. Every other value, 0 included, counts as a zone.
        if (timezone != -25)
        {
            containsTimeZone = true;
        }
        return containsTimeZone;
    }

    /**
     * compares two date values when neither contain timezones
     * 
     * @param date1
     *            the first value to be compared
     * @param date2
     *            the second value to be compared
     * @return -1 if date1&lt;date2 0 if date1==date2 and 1 if date1&gt;date2
     */
    public int compareNoTimeZone(int date1, int date2)
    {
        int returnValue = 0;
        // Returns only the sign, never the difference, so no subtraction can overflow.
        if (date1 > date2)
        {
            returnValue = 1;
        }
        else if (date1 < date2)
        {
            returnValue = -1;
        }
        return returnValue;
    }

    /**
     * compares two date&apos;s when the one with a time zone i.e. the first
     * value will always have time zone information.
     * 
     * @param dateXMLWithTimeZone
     *            date xml information with time zone information.
     * @param dateWithoutTimeZone
     *            date from the schema or the xml document.
     * @return returns -2 if indeterminate, -1 if date1 &lt; date2, and 1 if
     *         date1 &gt; date2
     */
    public int compareDateXMLDoesNotContainTimeZone(DateTimeInfo dateXMLWithTimeZone, DateTimeInfo dateWithoutTimeZone)
    {
        int returnValue = 0;
        // With m_offset 0 and no daylight saving, m_offsetPlus14 is 50400000 (+14 h) and
        // m_offsetMinus14 is -50400000. That makes greaterThan the zoned value's earliest possible
        // instant and lessThan its latest.
        final Calendar greaterThan = convertToUTCWithOffset(dateXMLWithTimeZone,
                m_offsetPlus14);
        final Calendar lessThan = convertToUTCWithOffset(dateXMLWithTimeZone,
                m_offsetMinus14);
        // The unzoned value still goes through convertToUTC, so its own zone hour and minute
        // fields enter its offset.
        final Calendar currentTime = convertToUTC(dateWithoutTimeZone);

        // getTime() forces the calendar fields to be turned into an instant. A value before the
        // earliest bound gives -1 and one after the latest gives 1. Anything inside the 28 hour
        // window gives -2, never 0.
        if (currentTime.getTime().getTime() < greaterThan.getTime().getTime())
        {
            returnValue = -1;
        }
        else if (currentTime.getTime().getTime() > lessThan.getTime().getTime())
        {
            returnValue = 1;
        }
        else
        {
            returnValue = -2;
        }
        return returnValue;
    }

    /**
     * compares two time&apos;s when the one with a time zone i.e. the first
     * value will always have time zone information.
     * 
     * @param timeInfoXMLWithTimeZeone
     *            time xml information with time zone information.
     * @param timeInfoWithoutTime
     *            supplies the time zone set on currentTime.
     * @param currentTime
     *            the time to compare; its DST offset is overwritten
     * @return returns -2 if indeterminate, -1 if date1 &lt; date2, and 1 if
     *         date1 &gt; date2
     */
    public int compareTimeXMLDoesNotContainTimeZone(DateTimeInfo timeInfoXMLWithTimeZeone,
            DateTimeInfo timeInfoWithoutTime, Calendar currentTime)
    {
        int returnValue = 0;
        // Both bounds copy every field of the zoned value and differ only in DST_OFFSET.
        Calendar greaterThan = new GregorianCalendar(timeInfoXMLWithTimeZeone
                .getYearValue(), timeInfoXMLWithTimeZeone.getMonthValue(),
                timeInfoXMLWithTimeZeone.getDayValue(),
                timeInfoXMLWithTimeZeone.getHour(),
                timeInfoXMLWithTimeZeone.getMinutes(),
                timeInfoXMLWithTimeZeone.getSeconds());
        greaterThan.set(Calendar.MILLISECOND, timeInfoXMLWithTimeZeone
                .getFractionSeconds());
        // A DST_OFFSET of 50400000 (14 h) is subtracted when the instant is computed, so this
        // bound sits 14 hours before the same fields with no daylight offset. The -50400000 on
        // lessThan puts that bound 14 hours after.
        greaterThan.set(Calendar.DST_OFFSET, 50400000);

        Calendar lessThan = new GregorianCalendar(timeInfoXMLWithTimeZeone
                .getYearValue(), timeInfoXMLWithTimeZeone.getMonthValue(),
                timeInfoXMLWithTimeZeone.getDayValue(),
                timeInfoXMLWithTimeZeone.getHour(),
                timeInfoXMLWithTimeZeone.getMinutes(),
                timeInfoXMLWithTimeZeone.getSeconds());
        lessThan.set(Calendar.MILLISECOND, timeInfoXMLWithTimeZeone
                .getFractionSeconds());
        lessThan.set(Calendar.DST_OFFSET, -50400000);

        // This changes the caller's calendar. The new DST offset stays set after return and shifts
        // every later getTime on it.
        currentTime.set(Calendar.DST_OFFSET, timeInfoWithoutTime
                .getTimeZoneHour()
                * 3600000 + timeInfoWithoutTime
                .getTimeZoneMinute() * 60000);

        // The outcome is -1, 1 or -2 as in compareDateXMLDoesNotContainTimeZone, taken over a 28
        // hour window around the zoned time.
        if (currentTime.getTime().getTime() < greaterThan.getTime().getTime())
        {
            returnValue = -1;
        }
        else if (currentTime.getTime().getTime() > lessThan.getTime().getTime())
        {
            returnValue = 1;
        }
        else
        {
            returnValue = -2;
        }
        return returnValue;
    }

    /**
     * compares two time&apos;s when the one with a time zone i.e. the first
     * value will always have time zone information.
     * 
     * @param timeInfo
     * @param timeInfoWithoutTimeZone
     * @return returns -2 if indeterminate, -1 if date1 &lt; date2, and 1 if
     *         date1 &gt; date2
     */
    public int compareTimeSchemaDoesNotContainTimeZone(DateTimeInfo timeInfo,
            DateTimeInfo timeInfoWithoutTimeZone, Calendar currentTime)
    {
        int returnValue = 0;
        // Both bounds use year 1, January, day 0. The lenient calendar rolls day 0 back to the
        // last day of the previous month, and only the time of day is taken from the unzoned
        // argument.
        Calendar lessThan = new GregorianCalendar(1, Calendar.JANUARY, 0,
                timeInfoWithoutTimeZone.getHour(), timeInfoWithoutTimeZone
                        .getMinutes(), timeInfoWithoutTimeZone.getSeconds());
        lessThan.set(Calendar.MILLISECOND, timeInfoWithoutTimeZone
                .getFractionSeconds());
        // Here lessThan gets +14 h of daylight offset, which makes it the earlier instant.
        // greaterThan gets -14 h, which makes it the later one.
        lessThan.set(Calendar.DST_OFFSET, 50400000);

        Calendar greaterThan = new GregorianCalendar(1, Calendar.JANUARY, 0,
                timeInfoWithoutTimeZone.getHour(), timeInfoWithoutTimeZone
                        .getMinutes(), timeInfoWithoutTimeZone.getSeconds());
        greaterThan.set(Calendar.MILLISECOND, timeInfoWithoutTimeZone
                .getFractionSeconds());
        greaterThan.set(Calendar.DST_OFFSET, -50400000);

        // This overwrites the caller's DST offset with the zoned value's offset, and the change
        // stays set after return.
        currentTime.set(Calendar.DST_OFFSET, timeInfo.getTimeZoneHour()
                * 3600000 + timeInfo
                .getTimeZoneMinute() * 60000);

        // The signs run opposite to the XML method. A currentTime after the later bound gives -1,
        // before the earlier bound gives 1, and inside the window gives -2.
        if (currentTime.getTime().getTime() > greaterThan.getTime().getTime())
        {
            returnValue = -1;
        }
        else if (currentTime.getTime().getTime() < lessThan.getTime()
                .getTime())
        {
            returnValue = 1;
        }
        else
        {
            returnValue = -2;
        }
        return returnValue;
    }

    /**
     * compares two date&apos;s when the schema date has no time zone. The
     * date that contains a time zone is the first one.
     * 
     * @param currentTime
     * @param dateWithoutTime
     * @return returns -2 if indeterminate, -1 if date1 &lt; date2, and 1 if
     *         date1 &gt; date2
     */
    public int compareDateSchemaDoesNotContainTimeZone(DateTimeInfo currentTime,
                                                       DateTimeInfo dateWithoutTime)
    {
        int returnValue = 0;

        // m_offsetPlus14 produces the earlier instant, so lessThan and greaterThan do bound the
        // unzoned value's 28 hour range as their names say.
        final Calendar lessThan = convertToUTCWithOffset(dateWithoutTime, m_offsetPlus14);
        final Calendar greaterThan = convertToUTCWithOffset(dateWithoutTime, m_offsetMinus14);
        final Calendar currentTimeAsUTC = convertToUTC(currentTime);

        // After that range gives -1, before it gives 1, and inside it gives -2, never 0.
        if (currentTimeAsUTC.getTime().getTime() > greaterThan.getTime().getTime())
        {
            returnValue = -1;
        }
        else if (currentTimeAsUTC.getTime().getTime() < lessThan.getTime().getTime())
        {
            returnValue = 1;
        }
        else
        {
            returnValue = -2;
        }

        return returnValue;
    }

    /**
     * Compares 2 dates when each date contains timezone information.
     * 
     * @param dateInfo
     *            date part of the first value
     * @param timeInfo
     *            time part of the first value
     * @param immutabledateInfo
     *            date part of the second value
     * @param immutabletimeInfo
     *            time part of the second value
     * @return the result of comparing the first value's UTC time with the
     *         second's
     */
    public int compareBothContainsTimeZone(DateTimeInfo dateInfo, DateTimeInfo timeInfo,
            DateTimeInfo immutabledateInfo, DateTimeInfo immutabletimeInfo)
    {
        Calendar date = convertToUTC(dateInfo, timeInfo);
        Calendar dateToCompare = convertToUTC(immutabledateInfo, immutabletimeInfo);
        // Date.compareTo compares the two instants and returns -1, 0 or 1.
        return date.getTime().compareTo(dateToCompare.getTime());
    }

    /**
     * This single-value form is for values whose date and time are held in one DateTimeInfo. Each
     * side's zone is read from that value itself.
     */
    public int compareBothContainsTimeZone(DateTimeInfo dateInfo, DateTimeInfo immutabledateInfo)
    {
        Calendar date = convertToUTC(dateInfo);
        Calendar dateToCompare = convertToUTC(immutabledateInfo);
        return date.getTime().compareTo(dateToCompare.getTime());
    }
}
