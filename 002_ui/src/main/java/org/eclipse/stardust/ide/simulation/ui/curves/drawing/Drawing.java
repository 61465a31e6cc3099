/*
 * On each paint, gathers the extent of every layer to find the data bounds and fits them into the
 * client area minus the margins. Each layer then paints in the order it was added. During
 * painting, layers call back toScreenX, toScreenY and the getters, which read the area and bounds
 * set in that same paintControl call. These are therefore only meaningful after a paint has run.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.drawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Scrollable;

/**
 * Paints its layers onto a control, scaled so that every layer's extent fits inside the margins.
 */
public class Drawing implements PaintListener
{
   private final Configuration configuration;

   private final List layers = new ArrayList();

   private double minX, maxX, minY, maxY;

   private Rectangle area;

   public Drawing(Configuration configuration)
   {
      this.configuration = configuration;
   }

   public void addLayer(Layer layer)
   {
      layers.add(layer);
   }

   public Configuration getConfiguration()
   {
      return configuration;
   }

   public void paintControl(PaintEvent e)
   {
      Rectangle client = ((Scrollable) e.widget).getClientArea();
      int margin = configuration.getMargin();
      // The top gap is half the margin, but the height loses two full margins, so the remaining
      // space lies below the plot. With margin 45 and a 300 by 200 client area, the plot is 210 by
      // 110 at (45, 22). Width and height are kept at one pixel or more.
      area = new Rectangle(client.x + margin, client.y + margin / 2,
            Math.max(1, client.width - 2 * margin), Math.max(1, client.height - 2 * margin));
      // Starting from inverted bounds lets the first extent point set them. If no layer names a
      // point, they stay inverted and the early return skips all painting.
      minX = minY = Double.MAX_VALUE;
      maxX = maxY = -Double.MAX_VALUE;
      for (Iterator i = layers.iterator(); i.hasNext();)
      {
         Coord2D[] extent = ((Layer) i.next()).getExtent();
         for (int p = 0; p < extent.length; p++)
         {
            minX = Math.min(minX, extent[p].getX());
            maxX = Math.max(maxX, extent[p].getX());
            minY = Math.min(minY, extent[p].getY());
            maxY = Math.max(maxY, extent[p].getY());
         }
      }
      if (minX > maxX)
      {
         return;
      }
      // a flat extent still gets a scale
      maxX = maxX > minX ? maxX : minX + 1;
      // For example, if all points have y = 2, minY is 2 and maxY becomes 3, so toScreenY never
      // divides by zero.
      maxY = maxY > minY ? maxY : minY + 1;
      GC gc = e.gc;
      gc.setAntialias(SWT.ON);
      for (Iterator i = layers.iterator(); i.hasNext();)
      {
         ((Layer) i.next()).paint(gc, this);
      }
   }

   public int toScreenX(double x)
   {
      // Maps [minX, maxX] linearly onto the plot width, so minX lands on the left edge and maxX on
      // the right edge.
      return area.x + (int) Math.round((x - minX) / (maxX - minX) * area.width);
   }

   public int toScreenY(double y)
   {
      // Screen y grows downward, so the scaled value is subtracted from the bottom edge: minY maps
      // to area.y + area.height and maxY to area.y.
      return area.y + area.height - (int) Math.round((y - minY) / (maxY - minY) * area.height);
   }

   /**
    * @return the plot area inside the margins, in pixels
    */
   public Rectangle getArea()
   {
      return area;
   }

   public double getMinX()
   {
      return minX;
   }

   public double getMaxX()
   {
      return maxX;
   }

   public double getMinY()
   {
      return minY;
   }

   public double getMaxY()
   {
      return maxY;
   }
}
