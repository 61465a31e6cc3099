package org.eclipse.stardust.ide.simulation.ui.curves.layers;

/**
 * Where the ticks of an axis go and how they are labelled.
 */
public interface AxisLabeling
{
   /**
    * @return the distance between two ticks for values from min to max drawn over the pixels
    */
   public double getStep(double min, double max, int pixels);

   /**
    * @return the text of a tick, or null for none
    */
   public String getLabel(double value);
}
