package org.eclipse.stardust.ide.simulation.ui.curves.geometry;

/**
 * An immutable point of a curve.
 */
public class Coord2D
{
   private final double x;

   private final double y;

   public Coord2D(double x, double y)
   {
      this.x = x;
      this.y = y;
   }

   public double getX()
   {
      return x;
   }

   public double getY()
   {
      return y;
   }

   /**
    * @return the component-wise maximum of this point and the other
    */
   public Coord2D max(Coord2D other)
   {
      return new Coord2D(Math.max(x, other.x), Math.max(y, other.y));
   }

   public String toString()
   {
      return "(" + x + ", " + y + ")";
   }
}
