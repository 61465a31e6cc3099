package org.eclipse.stardust.ide.simulation.ui.curves.data;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;

/**
 * The points of a curve, in x order.
 */
public interface DataProvider
{
   public Coord2D[] getData();
}
