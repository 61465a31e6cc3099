/*
 * Delegates extent and painting to the wrapped layer, switching the GC to dotted lines only for
 * the duration of that call.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Layer;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * Paints another layer with dotted lines.
 */
public class DottedCurveLayer implements Layer
{
   private final Layer layer;

   public DottedCurveLayer(Layer layer)
   {
      this.layer = layer;
   }

   public Coord2D[] getExtent()
   {
      return layer.getExtent();
   }

   public void paint(GC gc, Drawing drawing)
   {
      gc.setLineStyle(SWT.LINE_DOT);
      layer.paint(gc, drawing);
      // Restores solid lines because later layers share the same GC and would otherwise also be
      // drawn dotted.
      gc.setLineStyle(SWT.LINE_SOLID);
   }
}
