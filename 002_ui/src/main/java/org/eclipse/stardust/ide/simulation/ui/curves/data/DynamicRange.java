package org.eclipse.stardust.ide.simulation.ui.curves.data;

/**
 * Grows from centerX to both sides, step by step, while the function stays at or above
 * yThreshold, so the range covers the part of the curve worth drawing.
 */
public class DynamicRange implements Range
{
   // keeps a function that never drops below the threshold from growing the range for ever
   private static final int MAX_STEPS = 100000;

   private final double start;

   private final double end;

   private final double step;

   public DynamicRange(DataProviderForDoubleFunction.Function f, double step,
         double yThreshold, double centerX)
   {
      this.step = step;
      int n = 0;
      while (n < MAX_STEPS && f.f(centerX - (n + 1) * step) >= yThreshold)
      {
         n++;
      }
      this.start = centerX - n * step;
      n = 0;
      while (n < MAX_STEPS && f.f(centerX + (n + 1) * step) >= yThreshold)
      {
         n++;
      }
      this.end = centerX + n * step;
   }

   public double getStart()
   {
      return start;
   }

   public double getEnd()
   {
      return end;
   }

   public double getStep()
   {
      return step;
   }
}
