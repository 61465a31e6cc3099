package org.eclipse.stardust.ide.simulation.ui.curves.data;

/**
 * The x values a function is sampled at: from start to end, step apart.
 */
public interface Range
{
   public double getStart();

   public double getEnd();

   public double getStep();
}
