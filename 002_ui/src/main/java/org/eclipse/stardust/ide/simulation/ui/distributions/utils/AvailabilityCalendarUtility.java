/*
 * Builds and edits per-day availability lists of TimestampValue entries whose times are
 * milliseconds relative to a start date. A new list holds 1 for every day. Holiday lists, named by
 * HolidaysExtension class names, set matching days to 0, or to 2 for uncommon workdays, and any
 * value of at least 1.1 is treated as that marked state. Each editing method copies the given
 * list, clears it, refills it and returns that same list, so callers see the change through their
 * own reference. Extension instances are created by reflection once per class name and kept in a
 * static cache.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimeCalculator;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;

public class AvailabilityCalendarUtility {
    public static final long HOUR_IN_MILLISEC = 3600000;
   public static final long DAY_IN_MILLISEC = HOUR_IN_MILLISEC * 24;
   /**
    * Maps each class name to its HolidaysExtension instance, or to null when loading failed, so a
    * failure is not retried.
    */
   static private Map holidayExtensionCache = new HashMap();

   /**
    * Creates an availability calendar with timestamp values from begin to end date
    * (1 value per day, set to 1 (available)). Timestamps are relative to the
    * beginning of the begin date.
    */
   public static List createAvailabilityCalendar(Date begin, Date end) {
      // Start and iterator both begin at the start of the begin day, so each time is a whole-day
      // offset; e.g. a begin at 15:00 and an end two days later at 09:00 give three entries, at
      // day offsets 0, 1 and 2.
      TimeCalculator start = new TimeCalculator(begin).moveToBeginOfDay();
      TimeCalculator itr = new TimeCalculator(begin).moveToBeginOfDay();
      TimeCalculator stop = new TimeCalculator(end).moveToBeginOfDay();

      List result = new ArrayList(366);

      // The stop day is included; an end before the begin day gives an empty list.
      while (!itr.after(stop)) {
         result.add(new TimestampValue(itr.toLong() - start.toLong(), 1));
         itr.add(Calendar.DAY_OF_YEAR, 1);
      }

      return result;
   }

   public static List addToAvailabilityCalendar(
      Date dateOffset,
      List result,
      String listName) {
      long milisOffset = dateOffset.getTime();

      List old = new ArrayList(result);
      result.clear();

      Iterator iter = old.iterator();
      while (iter.hasNext()) {
         TimestampValue availability = (TimestampValue) iter.next();

         // Marked uncommon workdays are kept as they are, so a holiday list cannot switch them
         // off.
         if (availability.getValue() >= 1.1) {
            result.add(new TimestampValue(availability.getTime(), availability.getValue()));
            continue;
         }

         // dateOffset must be the absolute start that the relative times were built from.
         if (isOnList(listName, milisOffset + availability.getTime())) {
            result.add(new TimestampValue(availability.getTime(), 0));
         } else {
            result.add(
               new TimestampValue(availability.getTime(), availability.getValue()));
         }
      }

      return result;
   }

   public static List removeFromAvailabilityCalendar(
      long offset,
      List result,
      String listName) {
      List old = new ArrayList(result);
      result.clear();

      Iterator iter = old.iterator();
      while (iter.hasNext()) {
         TimestampValue availability = (TimestampValue) iter.next();

         // Any day on the list is reset to 1 whatever its value, marked days included.
         if (isOnList(listName, offset + availability.getTime())) {
            result.add(new TimestampValue(availability.getTime(), 1));
         } else {
            result.add(
               new TimestampValue(availability.getTime(), availability.getValue()));
         }
      }

      return result;
   }

   /**
    * Checks the given day against the named HolidaysExtension class, which is
    * loaded once and cached.
    */
   public static boolean isOnList(String holidaysExtensionClassName, Calendar calendar) {
      if (!holidayExtensionCache.containsKey(holidaysExtensionClassName)) {
         synchronized(holidayExtensionCache) {
            if (!holidayExtensionCache.containsKey(holidaysExtensionClassName)) {
               try {
                  HolidaysExtension holidaysExtension = (HolidaysExtension)Class.forName(holidaysExtensionClassName).newInstance();
                  holidayExtensionCache.put(holidaysExtensionClassName, holidaysExtension);
               }
               catch (Exception e) {
                  // Any exception, such as a missing class or one that is not a HolidaysExtension,
                  // caches null, so this message prints once and later calls return false.
                  holidayExtensionCache.put(holidaysExtensionClassName, null);
                  System.out.println(
                     "Holiday Extension Class <"
                        + holidaysExtensionClassName
                        + "> can not be loaded, check the classname/classpath");
                  return false;
               }
            }
         }
      }

      HolidaysExtension holidaysExtension =
         (HolidaysExtension) holidayExtensionCache.get(holidaysExtensionClassName);
      if (holidaysExtension == null) {
         return false;
      }
      
      return holidaysExtension.isHoliday(calendar);      
   }

   public static boolean isOnList(String holidayListId, long timestamp) {
      Calendar calendar = new TimeCalculator(timestamp).toCalendar();
      return isOnList(holidayListId, calendar);
   }

   public static boolean isOnOneOfLists(String[] lists, Calendar calendar) {
      // Stops at the first matching list; an empty array gives false.
      for (int i = 0; i < lists.length; ++i) {
         if (isOnList(lists[i], calendar)) {
            return true;
         }
      }

      return false;
   }

   public static List markUncommonWorkdays(
      Date dateOffset,
      List result,
      List predefinedHolidays) {
      // The list must hold only Strings, otherwise toArray throws ArrayStoreException.
      String predefinedHolidaysArray[] =
         (String[]) predefinedHolidays.toArray(new String[predefinedHolidays.size()]);

      long milisOffset = dateOffset.getTime();

      List old = new ArrayList(result);
      result.clear();

      Iterator iter = old.iterator();
      while (iter.hasNext()) {
         TimestampValue availability = (TimestampValue) iter.next();

         Calendar calendar =
            new TimeCalculator(milisOffset + availability.getTime()).toCalendar();
         // Only days with a value of 0.1 or more, so not switched off, can be marked with 2.
         if (availability.getValue() >= 0.1
            && isOnOneOfLists(predefinedHolidaysArray, calendar)) {
            result.add(new TimestampValue(availability.getTime(), 2));
         } else {
            result.add(
               new TimestampValue(availability.getTime(), availability.getValue()));
         }
      }

      return result;
   }

   public static List unmarkUncommonWorkdays(List result) {
      List old = new ArrayList(result);
      result.clear();

      Iterator iter = old.iterator();
      while (iter.hasNext()) {
         TimestampValue availability = (TimestampValue) iter.next();

         // Turns every marked value back to plain availability 1.
         if (availability.getValue() >= 1.1) {
            result.add(new TimestampValue(availability.getTime(), 1));
         } else {
            result.add(
               new TimestampValue(availability.getTime(), availability.getValue()));
         }
      }

      return result;
   }
}
