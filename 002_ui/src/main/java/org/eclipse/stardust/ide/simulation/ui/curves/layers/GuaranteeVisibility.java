/*
 * Only widens the drawing's bounds with its one point. TimelineEditor, for example, adds (0, 0)
 * and (0, 1), so its y scale spans at least 0 to 1.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Layer;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.graphics.GC;

/**
 * Paints nothing; keeps its point inside the drawing's scale.
 */
public class GuaranteeVisibility implements Layer
{
   private final Coord2D point;

   public GuaranteeVisibility(Coord2D point)
   {
      this.point = point;
   }

   public Coord2D[] getExtent()
   {
      return new Coord2D[] {point};
   }

   public void paint(GC gc, Drawing drawing)
   {
   }
}
