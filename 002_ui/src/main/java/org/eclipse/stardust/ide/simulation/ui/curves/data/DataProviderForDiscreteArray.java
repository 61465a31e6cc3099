/*
 * Returns the same array passed in on every call, without copying, so the caller and the provider
 * share it.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.data;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;

/**
 * Hands on a fixed array of points.
 */
public class DataProviderForDiscreteArray implements DataProvider
{
   private final Coord2D[] data;

   public DataProviderForDiscreteArray(Coord2D[] data)
   {
      this.data = data;
   }

   public Coord2D[] getData()
   {
      return data;
   }
}
