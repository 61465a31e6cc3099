/*
 * Wraps another range and clamps its start and end to 0 or more on each call, passing the step
 * through unchanged; a range from -3 to 5 becomes 0 to 5.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.data;

/**
 * Cuts a range to x >= 0.
 */
public class PositiveRange implements Range
{
   private final Range range;

   public PositiveRange(Range range)
   {
      this.range = range;
   }

   public double getStart()
   {
      return Math.max(0, range.getStart());
   }

   public double getEnd()
   {
      return Math.max(0, range.getEnd());
   }

   public double getStep()
   {
      return range.getStep();
   }
}
