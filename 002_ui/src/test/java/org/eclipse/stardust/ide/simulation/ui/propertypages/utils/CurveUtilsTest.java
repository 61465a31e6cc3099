/*
 * Checks the curve helpers on one step curve, and checks that CurveMerger multiplies and adds a
 * base curve with a shorter curve repeated across the base's length.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;
import org.junit.jupiter.api.Test;

class CurveUtilsTest
{
   @Test
   void convertsBetweenTimestampValuesAndCurves()
   {
      List points = List.of(new TimestampValue(0, 5), new TimestampValue(10, 7), new TimestampValue(20, 0));
      // A scale of 10 maps times 0 and 10 to x 1.0 and 2.0 and drops the closing point (20, 0),
      // which fromCurve adds back.
      Coord2D[] curve = CurveUtils.toCurve(10, points);
      assertEquals("[(1.0, 5.0), (2.0, 7.0)]", Arrays.toString(curve));
      assertEquals("[(0, 5.0), (10, 7.0), (20, 0.0)]", Arrays.toString(CurveUtils.fromCurve(10, curve)));
      assertEquals("[(1.0, 5.0), (1.5, 7.0)]", Arrays.toString(CurveUtils.reduceXAxis(0, 1.5, curve)));
      // The value 7 at time 10 is the first one above 6. No value is above 7, so the second call
      // gives -1.
      assertEquals(10, CurveUtils.findOverflow(points, 6));
      assertEquals(-1, CurveUtils.findOverflow(points, 7));
   }

   @Test
   void multipliesAndAddsCurvesRepeatedToTheBaseLength()
   {
      CurveMerger merger = new CurveMerger(List.of(new TimestampValue(0, 0.5)), 20);
      merger.addMultiplier(List.of(new TimestampValue(0, 0.8), new TimestampValue(5, 0.4)), 10);
      // The 10-long multiplier repeats at 10 and 15 over the 20-long base: 0.5 times 0.8 is 0.4,
      // and 0.5 plus 0.8 is 1.3.
      assertEquals("[(0, 0.4), (5, 0.2), (10, 0.4), (15, 0.2)]", merger.merge().toString());
      assertEquals("[(0, 1.3), (5, 0.9), (10, 1.3), (15, 0.9)]", merger.add().toString());
   }
}
