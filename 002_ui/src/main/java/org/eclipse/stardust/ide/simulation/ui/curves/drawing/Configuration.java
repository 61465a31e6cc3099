package org.eclipse.stardust.ide.simulation.ui.curves.drawing;

import org.eclipse.swt.SWT;

/**
 * How a drawing looks: the margin in pixels around the plot and the curve colour (an SWT
 * system colour id).
 */
public class Configuration
{
   private final int margin;

   private final int curveColor;

   public Configuration(int margin, int curveColor)
   {
      this.margin = margin;
      this.curveColor = curveColor;
   }

   public static Configuration createDefault()
   {
      return new Configuration(45, SWT.COLOR_DARK_BLUE);
   }

   public int getMargin()
   {
      return margin;
   }

   public int getCurveColor()
   {
      return curveColor;
   }
}
