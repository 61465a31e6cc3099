/*
 * Checks the statistics, lookup, shifting, merging and grouping of a TimestampValueList step
 * curve. It also checks the three approximations that transpose a source curve onto a target
 * interval, with result times counted from the target's start.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TimestampValueListTest
{
   private static final long DAY = 86400000L;

   /** Pairs of time and value. */
   private static TimestampValueList list(double... timesAndValues)
   {
      TimestampValueList result = new TimestampValueList();
      for (int i = 0; i < timesAndValues.length; i += 2)
      {
         result.add(new TimestampValue((long) timesAndValues[i], timesAndValues[i + 1]));
      }
      return result;
   }

   private static String text(TimestampValueList list)
   {
      return Arrays.toString(list.toArray());
   }

   @Test
   void statisticsLookupShiftAndGrouping()
   {
      TimestampValueList curve = list(0, 2, 10, 4, 20, 0);
      assertEquals(2.0, curve.averageValue());
      // The weighted average uses how long each value holds: 2 for 10 ms and 4 for 10 ms give (20
      // + 40) / 20 = 3. The closing 0 has no duration, while the plain average is (2 + 4 + 0) / 3
      // = 2.
      assertEquals(3.0, curve.weightedAverageValue());
      assertEquals(0.0, curve.minValue());
      assertEquals(4.0, curve.maxValue());
      assertEquals(0.0, curve.valueAt(-1));
      // At exactly time 10 the value set at 0 still applies, and 4 holds only after it. Before the
      // first point the value is 0.
      assertEquals(2.0, curve.valueAt(10));
      assertEquals(4.0, curve.valueAt(11));
      assertEquals("[(5, 2.0), (15, 4.0), (25, 0.0)]", text(curve.shift(5)));
      assertEquals("[(0, 2.0), (10, 4.0)]", text(curve.getNonZeroValues()));
      // (5, 1) is inserted in time order, but (10, 9) is dropped because time 10 is already
      // present.
      curve.addAll(list(5, 1, 10, 9));
      assertEquals("[(0, 2.0), (5, 1.0), (10, 4.0), (20, 0.0)]", text(curve));

      // A one-second grid over 0 to 3000 ms gives three intervals. Each group gets the curve's
      // values at its own ends plus the points inside it, so the 1 set at 500 reappears at 1000
      // and 2000.
      Interval[] grid = TimestampHelper.createGrid(Calendar.SECOND, 0, 3000);
      ClassifiedTimestampList[] groups = new ClassifiedTimestampList[grid.length];
      for (int i = 0; i < grid.length; i++)
      {
         groups[i] = new ClassifiedTimestampList(grid[i]);
      }
      list(500, 1, 2500, 3).groupByTimePeriod(groups);
      assertEquals("[(0, 0.0), (500, 1.0), (1000, 1.0)]", text(groups[0]));
      assertEquals("[(1000, 1.0), (2000, 1.0)]", text(groups[1]));
      assertEquals("[(2000, 1.0), (2500, 3.0), (3000, 3.0)]", text(groups[2]));
   }

   @Test
   void repeateFillsTheTargetWithCopies()
   {
      TimestampValueListApproximation repeate = new TimestampValueListApproximation.Repeate();
      repeate.setTargetInterval(new Date(100), new Date(125));
      // The source spans 10 ms, so its first value is copied at 0, 10 and 20, and the 25 ms target
      // closes at 25 with 0. The value 2 at the span's end does not appear.
      assertEquals("[(0, 1.0), (10, 1.0), (20, 1.0), (25, 0.0)]",
            text(repeate.transpose(list(0, 1, 10, 2), Calendar.MILLISECOND)));
      assertEquals("[(0, 0.0), (25, 0.0)]", text(repeate.transpose(list(), Calendar.MILLISECOND)));
      // a curve of one point has no length to repeat
      assertEquals("[(0, 3.0), (25, 0.0)]", assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> text(repeate.transpose(list(5, 3), Calendar.MILLISECOND))));
   }

   @Test
   void linearFitsCalendarDates()
   {
      // 1 January 2024 UTC, and ten days later one more
      long start = 1704067200000L;
      TimestampValueListApproximation linear = new TimestampValueListApproximation.Linear();
      linear.setTargetInterval(new Date(start + 20 * DAY), new Date(start + 22 * DAY));
      // From 1 on day 0 to 2 on day 10 the slope is 0.1 a day, so days 20 and 21 give 3.0 and 3.1;
      // day 21 lies DAY after the target's start.
      TimestampValueList result = linear.transpose(list(start, 1, start + 10 * DAY, 2), Calendar.DAY_OF_YEAR);
      assertEquals(2, result.size());
      assertEquals(DAY, result.get(1).getTime());
      assertEquals(3.0, result.get(0).getValue(), 1e-6);
      assertEquals(3.1, result.get(1).getValue(), 1e-6);
   }

   @Test
   void continueKeepsOnlyPointsInsideTheTarget()
   {
      TimestampValueListApproximation continuation = new TimestampValueListApproximation.Continue();
      continuation.setTargetInterval(new Date(15), new Date(45));
      // The source repeats with period 20, its last time minus its first. Cut to 15 to 45 and
      // timed from 15, that gives 2 at 0, 1 at 5, 2 at 15, 1 at 25 and the end at 30.
      assertEquals("[(0, 2.0), (5, 1.0), (15, 2.0), (25, 1.0), (30, 1.0)]",
            text(continuation.transpose(list(0, 1, 10, 2, 20, 3), Calendar.MILLISECOND)));
      // a curve of one point has no length to continue
      assertEquals("[(0, 3.0), (30, 3.0)]", assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> text(continuation.transpose(list(5, 3), Calendar.MILLISECOND))));
   }
}
