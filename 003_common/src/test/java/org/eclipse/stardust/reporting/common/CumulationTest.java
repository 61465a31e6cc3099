/*
 * Feeds rows straight into cumulation aspects over a TestView, whose columns are plain typed
 * slots, and compares each cumulated row as Arrays.toString text. The helper cumulate spans day 1
 * up to day 4 midnight, which gives three daily intervals; the state test spans two days. The
 * expected strings fix the exact column order that the aspects produce, including the extra values
 * appended for cumulatable columns.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rows cumulated per day: statistics per interval and group, and process instances counted by
 * state.
 */
class CumulationTest
{
   /**
    * Columns c0, c1, ... of the given types; in a cumulated layout c0 is the interval, c1 the
    * volume (cumulated only) and the Long columns are cumulatable.
    */
   static class TestView extends View
   {
      TestView(Class... types)
      {
         super("test");
         for (int n = 0; n < types.length; n++)
         {
            // The last argument marks Long columns as cumulatable; in the outputs the single Long
            // column c3 widens into four values at the end of the row.
            GroupColumn column = createPredefinedColumn("c" + n, "c" + n, types[n],
                  types[n] == Long.class);
            // Only an Integer in second place becomes the cumulated volume column; the input rows
            // carry no value for it, so they have one element fewer than the view has columns.
            if (n == 1 && types[n] == Integer.class)
            {
               addGroupColumnCumulated(column);
            }
            else
            {
               addGroupColumn(column);
            }
         }
      }

      protected void createDefaultFields()
      {
      }

      public String getReportType()
      {
         return "test";
      }

      protected int getUncumulatedTimestampColumnIndex()
      {
         return 0;
      }

      protected int getCumulatedTimestampColumnIndex()
      {
         return 0;
      }

      protected int getCumulatedVolumeColumnIndex()
      {
         return 1;
      }
   }

   private static Timestamp may(int day, int hour)
   {
      return Timestamp.valueOf(LocalDateTime.of(2024, 5, day, hour, 0));
   }

   private static List<String> cumulate(View view, Object[]... rows)
   {
      // The end is exclusive, so day 1 to day 4 midnight gives the intervals of days 1, 2 and 3.
      return cumulate(new CumulationAspect(view, may(1, 0).getTime(), may(4, 0).getTime()), rows);
   }

   private static List<String> cumulate(ICumulationAspect aspect, Object[]... rows)
   {
      aspect.processRows(Arrays.asList(rows));
      List<String> result = new ArrayList<>();
      for (Object row : aspect.getCumulatedRows())
      {
         result.add(Arrays.toString((Object[]) row));
      }
      return result;
   }

   @Test
   void rowsAreCumulatedPerDayAndGroupWithEmptyDaysPadded()
   {
      TestView view = new TestView(Timestamp.class, Integer.class, String.class, Long.class);
      view.setCumulated(true);
      view.addGroupByGroupColumn(view.findGroupColumnByName("c2"));

      // Group A on day 1 has values 2 and 4, which gives volume 2 and then 2, 4, 3 and 1: these
      // fit minimum, maximum, mean and a sample deviation of sqrt(2) cut to 1. B's single value 6
      // has no deviation, and each day without rows still gets a row of volume 0 for each group.
      assertEquals(Arrays.asList("[2024-05-01 00:00:00.0, 2, A, 2, 4, 3, 1]",
            "[2024-05-01 00:00:00.0, 1, B, 6, 6, 6, null]",
            "[2024-05-02 00:00:00.0, 0, A, null, null, null, null]",
            "[2024-05-02 00:00:00.0, 0, B, null, null, null, null]",
            "[2024-05-03 00:00:00.0, 1, A, 10, 10, 10, null]",
            "[2024-05-03 00:00:00.0, 0, B, null, null, null, null]"),
            cumulate(view, new Object[] {may(1, 1), "A", 2L}, new Object[] {may(1, 2), "A", 4L},
                  new Object[] {may(1, 3), "B", 6L}, new Object[] {may(3, 5), "A", 10L}));
   }

   @Test
   void aRowAtAnIntervalBoundaryCountsInTheNextInterval()
   {
      TestView view = new TestView(Timestamp.class, Integer.class, String.class, Long.class);
      view.setCumulated(true);

      // Without a group-by column, empty day 3 has a null group; the row at day 2 midnight lands
      // in day 2, not day 1.
      assertEquals(Arrays.asList("[2024-05-01 00:00:00.0, 1, A, 5, 5, 5, null]",
            "[2024-05-02 00:00:00.0, 1, B, 7, 7, 7, null]",
            "[2024-05-03 00:00:00.0, 0, null, null, null, null, null]"),
            cumulate(view, new Object[] {may(1, 10), "A", 5L}, new Object[] {may(2, 0), "B", 7L}));
   }

   @Test
   void largeValuesKeepTheirDeviation()
   {
      TestView view = new TestView(Timestamp.class, Integer.class, String.class, Long.class);
      view.setCumulated(true);

      // The sample deviation of 4e9 and 6e9 is sqrt(2e18), which is 1414213562 after truncation;
      // the test checks that squaring values this large does not lose the deviation.
      assertEquals("[2024-05-01 00:00:00.0, 2, A, 4000000000, 6000000000, 5000000000, 1414213562]",
            cumulate(view, new Object[] {may(1, 1), "A", 4000000000L},
                  new Object[] {may(1, 2), "A", 6000000000L}).get(0));
   }

   @Test
   void processInstancesAreCountedByStatePerDayAgainstIntervalStartsOrEnds()
   {
      View view = new TestView(String.class, String.class, String.class, String.class, Long.class,
            Integer.class, String.class, String.class, String.class, Timestamp.class,
            Timestamp.class);
      // The state column, index 5, holds 2 for the two rows that have an end and 1 for the row
      // still open; the last two columns are the start and end times.
      Object[][] rows = {{"M", "P", "Pay", "", 7L, 2, null, null, null, may(1, 1), may(1, 5)},
            {"M", "P", "Pay", "", 7L, 1, null, null, null, may(1, 2), null},
            {"M", "P", "Pay", "", 7L, 2, null, null, null, may(2, 3), may(2, 4)}};
      // completed, completed in the interval, running, started in the interval
      String[][] expected = {
            {"[M, P, Pay, , 2024-05-01 00:00:00.0, 0, 1, 0, 2, null, null]",
                  "[M, P, Pay, , 2024-05-02 00:00:00.0, 1, 1, 1, 1, null, null]"},
            {"[M, P, Pay, , 2024-05-01 00:00:00.0, 1, 1, 1, 2, null, null]",
                  "[M, P, Pay, , 2024-05-02 00:00:00.0, 2, 1, 1, 1, null, null]"}};
      // With ends 0 the states are counted at each interval start, with ends 1 at each interval
      // end. At day 2 midnight row one is completed and row two is running, so day 1 shows 1 and 1
      // with ends and 0 and 0 without. With ends, day 2 also counts row three as completed.
      for (int ends = 0; ends < 2; ends++)
      {
         assertEquals(Arrays.asList(expected[ends]),
               cumulate(new ProcessInstanceStateCumulationAspect(view, may(1, 0).getTime(),
                     may(3, 0).getTime(), ends == 1), rows));
      }
   }
}
