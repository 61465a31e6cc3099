/*
 * Turns a Function into points by evaluating it at each x of a Range, from start in steps of step.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.data;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2DList;

/**
 * Samples a function over a range.
 */
public class DataProviderForDoubleFunction implements DataProvider
{
   public interface Function
   {
      public double f(double x);
   }

   private final Range range;

   private final Function function;

   public DataProviderForDoubleFunction(Range range, Function function)
   {
      this.range = range;
      this.function = function;
   }

   public Coord2D[] getData()
   {
      Coord2DList points = new Coord2DList();
      // The step count is rounded so that floating-point error does not drop the end point; start
      // 0, end 1 and step 0.25 give n = 4 and five points 0, 0.25, 0.5, 0.75 and 1.
      long n = Math.round((range.getEnd() - range.getStart()) / range.getStep());
      for (long i = 0; i <= n; i++)
      {
         // x is computed from i rather than summed, so rounding errors do not build up.
         double x = range.getStart() + i * range.getStep();
         points.add(new Coord2D(x, function.f(x)));
      }
      return points.toArray();
   }
}
