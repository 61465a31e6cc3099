/*
 * Base for the curve layers. It reads the provider's points once at construction and offers them
 * as the extent, so the drawing scales to fit the curve. It sets the colour and line width before
 * handing off to the subclass's paintCurve.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProvider;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Layer;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.graphics.GC;

/**
 * A layer that paints the points of a data provider, read once, in the drawing's curve colour.
 */
public abstract class CurveLayer implements Layer
{
   protected final Coord2D[] data;

   private final int lineWidth;

   protected CurveLayer(DataProvider dataProvider, int lineWidth)
   {
      // Read only here, so the provider is not asked again if it would later return other points.
      this.data = dataProvider.getData();
      this.lineWidth = lineWidth;
   }

   public Coord2D[] getExtent()
   {
      return data;
   }

   public void paint(GC gc, Drawing drawing)
   {
      gc.setForeground(gc.getDevice().getSystemColor(
            drawing.getConfiguration().getCurveColor()));
      // Setting the background to the foreground colour makes filled shapes, such as chart bars,
      // match the lines.
      gc.setBackground(gc.getForeground());
      gc.setLineWidth(lineWidth);
      paintCurve(gc, drawing);
   }

   protected abstract void paintCurve(GC gc, Drawing drawing);
}
