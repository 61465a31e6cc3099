package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.ArrayList;
import java.util.List;

public class TimestampHelper
{
   /**
    * Splits start to end into consecutive intervals of one calendarUnit (a Calendar field) each;
    * the last one is cut at end. An empty span gives an empty grid.
    */
   public static Interval[] createGrid(int calendarUnit, long start, long end)
   {
      List grid = new ArrayList();
      TimeCalculator position = new TimeCalculator(start);

      while (position.toLong() < end)
      {
         long intervalStart = position.toLong();
         grid.add(new Interval(intervalStart, Math.min(position.add(calendarUnit, 1).toLong(), end)));
      }

      return (Interval[]) grid.toArray(new Interval[grid.size()]);
   }

   /**
    * value counts units of multiplicator milliseconds; the result is rounded to whole milliseconds.
    */
   public static long toMilisecond(long multiplicator, double value)
   {
      return Math.round(value * multiplicator);
   }

   public static double fromMilisecond(long multiplicator, long milis)
   {
      return (double) milis / multiplicator;
   }
}
