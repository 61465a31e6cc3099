/*
 * Draws the horizontal axis at the screen height of y = 0, clamped into the plot so it sits on the
 * top or bottom edge when 0 is out of view. Tick spacing comes from the AxisLabeling applied to
 * the drawing's x bounds, and the ticks hang below the line. The optional caption is built once at
 * construction from label and unit. The layer adds no extent points, so the other layers decide
 * the scale.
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
 * The x axis at y = 0 with its ticks and their labels, and under them, at its right end, the axis
 * label and unit.
 */
public class XAxisLayer implements Layer
{
   private final String label;

   private final AxisLabeling labeling;

   private final int tickLength;

   public XAxisLayer(String label, String unitLabel, int minTickDistance, int maxTickDistance,
         int tickLength, String format, boolean showLabel)
   {
      // Builds a DefaultDynamicAxisLabeling from the tick distances and format; a null format
      // gives ticks without labels.
      this(label, unitLabel, new DefaultDynamicAxisLabeling(minTickDistance,
            maxTickDistance, format), tickLength, showLabel);
   }

   public XAxisLayer(String label, String unitLabel, AxisLabeling labeling, boolean showLabel)
   {
      // This constructor fixes the tick length at 5 pixels.
      this(label, unitLabel, labeling, 5, showLabel);
   }

   private XAxisLayer(String label, String unitLabel, AxisLabeling labeling, int tickLength,
         boolean showLabel)
   {
      // The caption is null when showLabel is false, the bare label when the unit is null or
      // empty, and otherwise the label with the unit in brackets, such as "Time [h]".
      this.label = !showLabel ? null : unitLabel == null || unitLabel.length() == 0
            ? label : label + " [" + unitLabel + "]"; //$NON-NLS-1$ //$NON-NLS-2$
      this.labeling = labeling;
      this.tickLength = tickLength;
   }

   public Coord2D[] getExtent()
   {
      return new Coord2D[0];
   }

   public void paint(GC gc, Drawing drawing)
   {
      Rectangle area = drawing.getArea();
      int y = Math.max(area.y, Math.min(area.y + area.height, drawing.toScreenY(0)));
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
      gc.setLineWidth(0);
      gc.drawLine(area.x, y, area.x + area.width, y);
      // A tick length of 0 or less turns off ticks and their labels, but the caption is still
      // drawn.
      if (tickLength > 0)
      {
         double step = labeling.getStep(drawing.getMinX(), drawing.getMaxX(), area.width);
         // Ticks fall on whole multiples of step, starting with the first at or above minX; with
         // minX 0, maxX 10 and step 2, they are at 0, 2, 4, 6, 8 and 10.
         for (long n = (long) Math.ceil(drawing.getMinX() / step); n * step <= drawing
               .getMaxX(); n++)
         {
            double x = n * step;
            int sx = drawing.toScreenX(x);
            gc.drawLine(sx, y, sx, y + tickLength);
            String text = labeling.getLabel(x);
            if (text != null)
            {
               // Each label is centred under its tick, starting at the tick's lower end.
               gc.drawText(text, sx - gc.textExtent(text).x / 2, y + tickLength, true);
            }
         }
      }
      if (label != null)
      {
         Point extent = gc.textExtent(label);
         // The caption ends at the right edge of the plot, one text height below where the tick
         // labels start, so it sits on the line under them.
         gc.drawText(label, area.x + area.width - extent.x, y + tickLength + extent.y, true);
      }
   }
}
