/*
 * Draws the points as one polyline, each joined to the next in array order, in the curve colour
 * and the given line width.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProvider;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.swt.graphics.GC;

/**
 * Joins the points with straight lines.
 */
public class StrokedCurveLayer extends CurveLayer
{
   public StrokedCurveLayer(DataProvider dataProvider, int lineWidth)
   {
      super(dataProvider, lineWidth);
   }

   protected void paintCurve(GC gc, Drawing drawing)
   {
      // Two ints per point, x then y in screen pixels, laid out the way GC.drawPolyline reads
      // them.
      int[] polyline = new int[2 * data.length];
      for (int i = 0; i < data.length; i++)
      {
         polyline[2 * i] = drawing.toScreenX(data[i].getX());
         polyline[2 * i + 1] = drawing.toScreenY(data[i].getY());
      }
      gc.drawPolyline(polyline);
   }
}
