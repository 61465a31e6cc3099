/*
 * Draws the points as a staircase. From each point, a horizontal run goes to the next point's x,
 * and the polyline then jumps vertically to that point's value.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProvider;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.swt.graphics.GC;

/**
 * A step curve: each point's value holds until the next point.
 */
public class DiscreteCurveLayer extends CurveLayer
{
   public DiscreteCurveLayer(DataProvider dataProvider)
   {
      // Line width 0 asks SWT for its thinnest line.
      super(dataProvider, 0);
   }

   protected void paintCurve(GC gc, Drawing drawing)
   {
      // Four ints per point cover the point and the end of its horizontal run, minus the two for
      // the run the last point lacks; three points give 10 ints.
      int[] polyline = new int[4 * data.length - 2];
      for (int i = 0; i < data.length; i++)
      {
         int y = drawing.toScreenY(data[i].getY());
         polyline[4 * i] = drawing.toScreenX(data[i].getX());
         polyline[4 * i + 1] = y;
         if (i + 1 < data.length)
         {
            polyline[4 * i + 2] = drawing.toScreenX(data[i + 1].getX());
            polyline[4 * i + 3] = y;
         }
      }
      gc.drawPolyline(polyline);
   }
}
