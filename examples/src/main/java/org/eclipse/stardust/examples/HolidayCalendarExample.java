/*
 * Prints the days valued 0 over a whole year of a holiday list named on the command line, then
 * every day of one month with its value. Both outputs go through printCalendar, which builds a day
 * list for the span, applies the list from the span's first day and prints the result. Missing
 * arguments end in ArrayIndexOutOfBoundsException, and a non-numeric year or month ends in
 * NumberFormatException.
 */
package org.eclipse.stardust.examples;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AvailabilityCalendarUtility;
import org.eclipse.stardust.ide.simulation.ui.distributions.utils.FormatUtils;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;

/**
 * Prints the public holidays of a German state in a year, then the availability calendar of one
 * month with that state's holiday list applied. Arguments: the list's class name in
 * timeutils.standardholidays (e.g. Bayern, NordrheinWestfalen), the year and the month (1-12).
 */
public class HolidayCalendarExample
{
   private static final String HOLIDAY_LISTS = "org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays.";

   public static void main(String[] args)
   {
      String list = HOLIDAY_LISTS + args[0];
      int year = Integer.parseInt(args[1]);
      // Calendar months count from 0, so the argument 5 becomes 4, which is Calendar.MAY; the
      // heading adds the 1 back for printing.
      int month = Integer.parseInt(args[2]) - 1;

      System.out.println("Holidays of " + args[0] + " in " + year + ":");
      printCalendar(list, new GregorianCalendar(year, Calendar.JANUARY, 1),
            new GregorianCalendar(year, Calendar.DECEMBER, 31), true);

      Calendar first = new GregorianCalendar(year, month, 1);
      // getActualMaximum gives the month's real length, for example 29 for February 2024, so the
      // span ends on the month's last day.
      Calendar last = new GregorianCalendar(year, month, first.getActualMaximum(Calendar.DAY_OF_MONTH));
      System.out.println("Availability in " + (month + 1) + "/" + year + " (1 available, 0 holiday):");
      printCalendar(list, first, last, false);
   }

   private static void printCalendar(String list, Calendar begin, Calendar end, boolean holidaysOnly)
   {
      List days = AvailabilityCalendarUtility.createAvailabilityCalendar(begin.getTime(), end.getTime());
      AvailabilityCalendarUtility.addToAvailabilityCalendar(begin.getTime(), days, list);

      for (Iterator iter = days.iterator(); iter.hasNext();)
      {
         TimestampValue day = (TimestampValue) iter.next();
         // The day's time is treated as an offset from the span's start, so it is added to begin's
         // milliseconds to get the printed date.
         String date = FormatUtils.DAY_FORMAT.format(new Date(begin.getTimeInMillis() + day.getTime()));
         if (!holidaysOnly)
         {
            System.out.println("  " + date + "  " + (int) day.getValue());
         }
         else if (day.getValue() == 0)
         {
            System.out.println("  " + date);
         }
      }
   }
}
