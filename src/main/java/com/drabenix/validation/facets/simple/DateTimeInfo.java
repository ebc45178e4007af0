package com.drabenix.validation.facets.simple;

/**
 * The fields of a date, time or dateTime value, as the date comparators read them.
 */
public interface DateTimeInfo {

	/**
	 * @return the year.
	 */
	public int getYearValue();

	/**
	 * @return the month, 0-based as in {@link java.util.Calendar}.
	 */
	public int getMonthValue();

	/**
	 * @return the day of the month.
	 */
	public int getDayValue();

	/**
	 * @return the hour.
	 */
	public int getHour();

	/**
	 * @return the minutes.
	 */
	public int getMinutes();

	/**
	 * @return the seconds.
	 */
	public int getSeconds();

	/**
	 * @return the fraction of the second, in milliseconds.
	 */
	public int getFractionSeconds();

	/**
	 * @return the signed hour of the timezone offset, or -25 when there is no timezone.
	 */
	public int getTimeZoneHour();

	/**
	 * @return the signed minute of the timezone offset.
	 */
	public int getTimeZoneMinute();
}
