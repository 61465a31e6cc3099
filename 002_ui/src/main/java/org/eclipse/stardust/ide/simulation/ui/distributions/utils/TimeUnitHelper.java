/*
 * Keeps a fixed registry of five time units, from millisecond to day. Each unit has a localized
 * name, a symbol, a java.util.Calendar field constant and its length in milliseconds, and lookups
 * work by unit id or by Calendar field. Both maps are built together on the first lookup through
 * either key, and an unknown id or field throws a RuntimeException. Neighbouring units come from
 * fixed chains, and getBestUnit picks the largest unit that fits a duration in milliseconds.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampHelper;

/**
 * Helps converting between time units and their internal representation (mostly mapped by
 * milisecond).
 */
public class TimeUnitHelper {
   String unitId;
   String message;
   String symbol;
   int calendarType;
   /**
    * Milliseconds per unit, e.g. 60000 for MINUTE.
    */
   long multiplicator;

   private TimeUnitHelper(
      String unitId,
      String message,
      String symbol,
      int calendarType,
      long multiplicator) {
      this.unitId = unitId;
      this.message = message;
      this.symbol = symbol;
      this.calendarType = calendarType;
      this.multiplicator = multiplicator;
   }

   static Map byUnitId = null;
   static Map byCalenderType = null;

   /**
    * Both maps must already exist, which initialize ensures before it calls this.
    */
   private static void addInfo(TimeUnitHelper info) {
      byUnitId.put(info.unitId, info);
      // Keyed by an Integer wrapper because the raw Map needs object keys.
      byCalenderType.put(new Integer(info.calendarType), info);
   }

   private static TimeUnitHelper getInfoFor(int calenderType) {
      // Checking one map is enough because initialize creates both.
      if (byCalenderType == null) {
         initialize();
      }

      Integer calenderTypeObj = new Integer(calenderType);
      if (!byCalenderType.containsKey(calenderTypeObj)) {
         throw new RuntimeException(
            "Calender type not supported: <" + calenderType + ">");
      }

      return (TimeUnitHelper) byCalenderType.get(calenderTypeObj);
   }

   private static TimeUnitHelper getInfoFor(String unitId) {
      if (byUnitId == null) {
         initialize();
      }

      if (!byUnitId.containsKey(unitId)) {
         // A null id also ends here, since no null key is registered.
         throw new RuntimeException("Unit not supported: <" + unitId + ">");
      }

      return (TimeUnitHelper) byUnitId.get(unitId);
   }

   private static void initialize() {
      byUnitId = new HashMap();
      byCalenderType = new HashMap();

      // Order does not matter, since each unit id and each Calendar field is distinct.
      addInfo(
         new TimeUnitHelper(
            "MILLISECOND",
            Simulation_Modeling_Messages.UNIT_MILLI,
            Simulation_Modeling_Messages.SYMBOL_MILLI,
            Calendar.MILLISECOND,
            1L));
      addInfo(
         new TimeUnitHelper(
            "SECOND",
            Simulation_Modeling_Messages.UNIT_SECOND,
            Simulation_Modeling_Messages.SYMBOL_SECOND,
            Calendar.SECOND,
            1000L));
      addInfo(
         new TimeUnitHelper(
            "MINUTE",
            Simulation_Modeling_Messages.UNIT_MINUTE,
            Simulation_Modeling_Messages.SYMBOL_MINUTE,
            Calendar.MINUTE,
            60000L));
      // Calendar.HOUR, not HOUR_OF_DAY, is the field that maps back to "HOUR".
      addInfo(
         new TimeUnitHelper(
            "HOUR",
            Simulation_Modeling_Messages.UNIT_HOUR,
            Simulation_Modeling_Messages.SYMBOL_HOUR,
            Calendar.HOUR,
            AvailabilityCalendarUtility.HOUR_IN_MILLISEC));
      addInfo(
         new TimeUnitHelper(
            "DAY",
            Simulation_Modeling_Messages.UNIT_DAY,
            Simulation_Modeling_Messages.SYMBOL_DAY,
            Calendar.DAY_OF_YEAR,
            AvailabilityCalendarUtility.DAY_IN_MILLISEC));
   }

   public static String getMessage(String unitId) {
      return getInfoFor(unitId).message;
   }

   public static int getCalendarType(String unitId) {
      return getInfoFor(unitId).calendarType;
   }


   public static String getUnitId(int calenderType) {
      return getInfoFor(calenderType).unitId;
   }


   public static String getSymbol(String unitId) {
      return getInfoFor(unitId).symbol;
   }


   public static long getMultiplicator(String unitId) {
      return getInfoFor(unitId).multiplicator;
   }

   public static double getDoubleMultiplicator(String unitId) {
      // Widens the long length to a double, e.g. 3600000.0 for HOUR.
      return getMultiplicator(unitId);
   }

   public static double getDoubleMultiplicatorSqr(String unitId) {
      // E.g. SECOND gives 1000 * 1000 = 1,000,000.
      return getDoubleMultiplicator(unitId) * getDoubleMultiplicator(unitId);
   }

   /**
    * If possible returns the next more precise unit.
    * 
    * E.g. "DAY" -> "HOUR", "SECOND" -> "MILLISECOND", "MILLISECOND" -> null
    * 
    * @param unitId
    *           Known unit id
    * @return unit id
    */
   public static String getMorePrecision(String unitId) {
      // Comparisons are exact and case-sensitive; a null id throws NullPointerException.
      if (unitId.equals("MILLISECOND")) {
         return null;
      }

      if (unitId.equals("SECOND")) {
         return "MILLISECOND";
      }

      if (unitId.equals("MINUTE")) {
         return "SECOND";
      }

      if (unitId.equals("HOUR")) {
         return "MINUTE";
      }

      if (unitId.equals("DAY")) {
         return "HOUR";
      }

      throw new RuntimeException("Unit not supported: <" + unitId + ">");
   }

   /**
    * Mirrors getMorePrecision: DAY has no coarser unit and returns null.
    */
   public static String getLessPrecision(String unitId) {
      if (unitId.equals("MILLISECOND")) {
         return "SECOND";
      }

      if (unitId.equals("SECOND")) {
         return "MINUTE";
      }

      if (unitId.equals("MINUTE")) {
         return "HOUR";
      }

      if (unitId.equals("HOUR")) {
         return "DAY";
      }

      if (unitId.equals("DAY")) {
         return null;
      }

      throw new RuntimeException("Unit not supported: <" + unitId + ">");
   }

   public static String getBestUnit(double time) {
      // Checked from largest to smallest, with MILLISECOND as the fallback.
      String preferredOrderOnUnits[] =
         new String[] { "DAY", "HOUR", "MINUTE", "SECOND" };

      for (int i = 0; i < preferredOrderOnUnits.length; ++i) {
         // E.g. 90000 ms is below a day and below an hour but at least 60000, so MINUTE; anything
         // under 1000, including zero or negative time, gives MILLISECOND.
         if (time >= TimeUnitHelper.getMultiplicator(preferredOrderOnUnits[i])) {
            return preferredOrderOnUnits[i];
         }
      }

      return "MILLISECOND";
   }

   public static long toMilisecond(String unitId, double value) {
      // Passes the unit length in milliseconds, so an unregistered unit id throws here before any
      // conversion.
      return TimestampHelper.toMilisecond(getMultiplicator(unitId), value);
   }

   public static double fromMilisecond(String unitId, long milis) {
      return TimestampHelper.fromMilisecond(getMultiplicator(unitId), milis);
   }
}
