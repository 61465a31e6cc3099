package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Layer;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.graphics.GC;

/**
 * A place in a drawing whose layer can be swapped; empty until a delegate is set.
 */
public class WrapperLayer implements Layer
{
   private Layer delegate;

   public void setDelegate(Layer delegate)
   {
      this.delegate = delegate;
   }

   public Coord2D[] getExtent()
   {
      return delegate == null ? new Coord2D[0] : delegate.getExtent();
   }

   public void paint(GC gc, Drawing drawing)
   {
      if (delegate != null)
      {
         delegate.paint(gc, drawing);
      }
   }
}
