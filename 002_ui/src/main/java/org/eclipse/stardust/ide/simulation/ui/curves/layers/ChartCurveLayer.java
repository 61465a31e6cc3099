/*
 * Draws the data as filled bars, using the background colour that CurveLayer sets equal to the
 * curve colour.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProvider;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.swt.graphics.GC;

/**
 * A bar from 0 up to each point; a bar is barWidth percent of the distance between two points
 * wide.
 */
public class ChartCurveLayer extends CurveLayer
{
   private final int barWidth;

   public ChartCurveLayer(DataProvider dataProvider, int lineWidth, int barWidth)
   {
      super(dataProvider, lineWidth);
      this.barWidth = barWidth;
   }

   protected void paintCurve(GC gc, Drawing drawing)
   {
      // Bar spacing is taken from the first two points, so the points are treated as evenly
      // spaced; a single point uses a spacing of 1.
      double step = data.length > 1 ? data[1].getX() - data[0].getX() : 1;
      // The width in pixels is the screen length of that fraction of a step measured from x = 0,
      // and never less than 1; step 1 with barWidth 80 spans 0.8 units.
      int width = Math.max(1, drawing.toScreenX(step * barWidth / 100)
            - drawing.toScreenX(0));
      for (int i = 0; i < data.length; i++)
      {
         int x = drawing.toScreenX(data[i].getX());
         int y = drawing.toScreenY(data[i].getY());
         int zero = drawing.toScreenY(0);
         // The rectangle runs between the value and zero, so negative values hang below the zero
         // line.
         gc.fillRectangle(x - width / 2, Math.min(y, zero), width, Math.abs(zero - y));
      }
   }
}
