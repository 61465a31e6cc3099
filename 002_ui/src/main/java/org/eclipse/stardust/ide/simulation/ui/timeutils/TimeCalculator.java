package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A position in time in the default time zone. The moving methods change this position and return
 * it, so calls can be chained.
 */
public class TimeCalculator
{
   private final Calendar calendar = new GregorianCalendar();

   public TimeCalculator(long millis)
   {
      calendar.setTimeInMillis(millis);
   }

   public TimeCalculator(Date date)
   {
      this(date.getTime());
   }

   public TimeCalculator moveToBeginOfDay()
   {
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return this;
   }

   public TimeCalculator add(int calendarField, int amount)
   {
      calendar.add(calendarField, amount);
      return this;
   }

   public boolean after(TimeCalculator other)
   {
      return calendar.after(other.calendar);
   }

   public long toLong()
   {
      return calendar.getTimeInMillis();
   }

   /**
    * Returns a copy, so changing it leaves this position alone.
    */
   public Calendar toCalendar()
   {
      return (Calendar) calendar.clone();
   }
}
