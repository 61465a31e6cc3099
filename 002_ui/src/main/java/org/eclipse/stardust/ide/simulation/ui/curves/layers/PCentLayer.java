/*
 * Draws a vertical axis line at the left edge of the plot area, with ticks and percent labels. It
 * adds no points to the extent, so it follows the scale set by the other layers.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Layer;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The y axis at the left of the plot, its values labelled in percent.
 */
public class PCentLayer implements Layer
{
   /**
    * Ticks are 20 to 50 pixels apart, and the % in the format multiplies by 100, so 0.25 is
    * labelled 25%.
    */
   private final AxisLabeling labeling = new DefaultDynamicAxisLabeling(20, 50, "0.#%"); //$NON-NLS-1$

   public Coord2D[] getExtent()
   {
      return new Coord2D[0];
   }

   public void paint(GC gc, Drawing drawing)
   {
      Rectangle area = drawing.getArea();
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
      gc.setLineWidth(0);
      gc.drawLine(area.x, area.y, area.x, area.y + area.height);
      double step = labeling.getStep(drawing.getMinY(), drawing.getMaxY(), area.height);
      // Ticks start at the first multiple of step at or above minY; with minY 0, maxY 1 and step
      // 0.2, they fall at 0, 0.2, 0.4 and so on.
      for (long n = (long) Math.ceil(drawing.getMinY() / step); n * step <= drawing
            .getMaxY(); n++)
      {
         double y = n * step;
         int sy = drawing.toScreenY(y);
         gc.drawLine(area.x - 3, sy, area.x, sy);
         String text = labeling.getLabel(y);
         Point extent = gc.textExtent(text);
         // Each label is right-aligned 4 pixels left of the axis and vertically centred on its
         // tick; true draws it without filling its background.
         gc.drawText(text, area.x - extent.x - 4, sy - extent.y / 2, true);
      }
   }
}
