package org.eclipse.stardust.ide.simulation.ui.curves.layers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Ticks at round steps (1, 2 or 5 times a power of ten): the widest step that puts ticks at most
 * maxDistance pixels apart, but at least minDistance. A null format labels no tick.
 */
public class DefaultDynamicAxisLabeling implements AxisLabeling
{
   private static final double[] ROUND = {1, 2, 5};

   private final int minDistance;

   private final int maxDistance;

   private final DecimalFormat format;

   public DefaultDynamicAxisLabeling()
   {
      this(30, 80, "0.##"); //$NON-NLS-1$
   }

   public DefaultDynamicAxisLabeling(int minDistance, int maxDistance, String format)
   {
      this.minDistance = minDistance;
      this.maxDistance = maxDistance;
      this.format = format == null ? null : new DecimalFormat(format,
            new DecimalFormatSymbols(Locale.US));
   }

   public double getStep(double min, double max, int pixels)
   {
      double pixelsPerUnit = pixels / (max - min);
      double base = Math.pow(10, Math.floor(Math.log10(minDistance / pixelsPerUnit)));
      double step = base;
      for (int i = 1;; i++)
      {
         double next = ROUND[i % ROUND.length] * base * Math.pow(10, i / ROUND.length);
         if (step * pixelsPerUnit >= minDistance && next * pixelsPerUnit > maxDistance)
         {
            return step;
         }
         step = next;
      }
   }

   public String getLabel(double value)
   {
      return format == null ? null : format.format(value);
   }
}
