package org.eclipse.stardust.ide.simulation.ui.curves.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the points of a curve in the order they are added.
 */
public class Coord2DList
{
   private final List points = new ArrayList();

   public void add(Coord2D point)
   {
      points.add(point);
   }

   public Coord2D[] toArray()
   {
      return (Coord2D[]) points.toArray(new Coord2D[points.size()]);
   }
}
