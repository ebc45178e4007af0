package com.drabenix.validation.facets.simple.helpers;

/**
 * Class representing an optioal time zone specifier, which modifies the meaning of a dataTime
 * or time value.  The specifier is optionall in that all the fileds in this class are optional.
 *
 */
public class OptionalTimeZoneSpecifier
{

   int m_hour = -25;
   int m_minute = -25;

   /**
    * Constructor.  Represents no timezone specifier.
    */
   public OptionalTimeZoneSpecifier()
   {}

   /**
    * Constructor.  Represents the timezone specified by the hr and min arguments.
    * No timezone should be indicated as -25:-25.
    * @param hr an integer representing the hour specifier of a timezone.
    * @param min an integer representing the minute specifier of a timezone.
    */
   public OptionalTimeZoneSpecifier(int hr, int min)
   {
      m_hour = hr;
      m_minute = min;
   }

   /**
    * Access to the hour specifier for this timezone specifier.
    * @return the hour value as an int.
    */
   public int getHour(){ return m_hour; }

   /**
    * Access to the minute specifier for this timezone specifier.
    * @return the minute value as an int.
    */
   public int getMinutes(){ return m_minute; }

   /**
    * Set method for the hour value.
    * @param hr an integer representing the new hour
    */
   public void setHour(int hr){ m_hour = hr; }

   /**
    * Set method for the minute value.
    * @param min an integer representing the new minute
    */
   public void setMinute(int min){ m_minute = min; }

}
