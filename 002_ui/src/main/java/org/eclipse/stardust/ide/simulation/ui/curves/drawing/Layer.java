package org.eclipse.stardust.ide.simulation.ui.curves.drawing;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.swt.graphics.GC;

/**
 * One part of a drawing: it names the points that must be in view and paints itself.
 */
public interface Layer
{
   /**
    * @return the points the drawing's scale must include, maybe none
    */
   public Coord2D[] getExtent();

   public void paint(GC gc, Drawing drawing);
}
