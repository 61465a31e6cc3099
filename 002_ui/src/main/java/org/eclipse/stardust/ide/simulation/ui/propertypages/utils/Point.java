package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

/**
 * A point of one of the curves that CurveMerger merges.
 */
public class Point
{
   private long x;

   private double y;

   private int curveId;

   public Point(long x, double y, int curveId)
   {
      this.x = x;
      this.y = y;
      this.curveId = curveId;
   }

   public long getX()
   {
      return x;
   }

   public double getY()
   {
      return y;
   }

   public int getCurveId()
   {
      return curveId;
   }
}
