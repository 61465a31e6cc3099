/*
 * Builds a May 2024 availability calendar and checks how holiday lists and workday marks change
 * its daily values. A value of 0 marks a holiday from an applied list, 2 a marked uncommon
 * workday, and 1 a plain workday. Along the way, daysWithValue checks that day i sits i days after
 * time 0.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;
import org.junit.jupiter.api.Test;

class AvailabilityCalendarUtilityTest
{
   private static final String LISTS = "org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays.";

   private static List<Integer> daysWithValue(List days, double value)
   {
      List<Integer> result = new ArrayList<Integer>();
      for (int i = 0; i < days.size(); i++)
      {
         TimestampValue day = (TimestampValue) days.get(i);
         // Times are offsets from the calendar start, so day 0 is at time 0 rather than at an
         // absolute date.
         assertEquals(i * AvailabilityCalendarUtility.DAY_IN_MILLISEC, day.getTime());
         if (day.getValue() == value)
         {
            // Returns day-of-month numbers, counting from 1.
            result.add(i + 1);
         }
      }
      return result;
   }

   @Test
   void appliesAndRemovesHolidayListsAndMarksUncommonWorkdays()
   {
      Date begin = new GregorianCalendar(2024, Calendar.MAY, 1, 9, 30).getTime();
      Date mayFirst = new GregorianCalendar(2024, Calendar.MAY, 1).getTime();
      List days = AvailabilityCalendarUtility.createAvailabilityCalendar(begin,
            new GregorianCalendar(2024, Calendar.MAY, 31, 8, 0).getTime());
      // Starting at 09:30 on the 1st and ending at 08:00 on the 31st still gives 31 entries, so
      // partial days count as whole days.
      assertEquals(31, days.size());

      AvailabilityCalendarUtility.addToAvailabilityCalendar(mayFirst, days, LISTS + "Bayern");
      assertEquals(List.of(1, 9, 20, 30), daysWithValue(days, 0));

      // Saturdays that are workdays are marked, and a marked day keeps its mark when a list
      // holding it is applied
      AvailabilityCalendarUtility.markUncommonWorkdays(mayFirst, days, List.of(LISTS + "SaturdayHolidays"));
      AvailabilityCalendarUtility.addToAvailabilityCalendar(mayFirst, days, LISTS + "SaturdayHolidays");
      // May 4, 11, 18 and 25 are the Saturdays of May 2024, since May 1 is a Wednesday.
      assertEquals(List.of(4, 11, 18, 25), daysWithValue(days, 2));
      AvailabilityCalendarUtility.unmarkUncommonWorkdays(days);
      assertEquals(List.of(), daysWithValue(days, 2));

      // Removal takes the reference time in milliseconds, whereas adding takes a Date.
      AvailabilityCalendarUtility.removeFromAvailabilityCalendar(mayFirst.getTime(), days, LISTS + "Bayern");
      assertEquals(31, daysWithValue(days, 1).size());
      // An unknown list class gives false rather than an exception.
      assertFalse(AvailabilityCalendarUtility.isOnList(LISTS + "NoSuchState", mayFirst.getTime()));
   }
}
