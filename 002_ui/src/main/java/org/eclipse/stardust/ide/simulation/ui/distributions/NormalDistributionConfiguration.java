/*
 * Holds the normal distribution's parameters under type id 1001. getMju returns the mean at index
 * 0 and getSigmaSqr the variance at index 1; the panel test draws a peak of 1/sqrt(2π·4) for a
 * value of 4.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDouble;

/**
 * The parameters of the normal distribution.
 */
public class NormalDistributionConfiguration extends AbstractDistributionConfiguration
{
   public NormalDistributionConfiguration()
   {
      super("1001", new String[] {"distribution:mju", "distribution:sigma"});
   }

   public AdjustableDouble getMju()
   {
      return parameters[0];
   }

   public AdjustableDouble getSigmaSqr()
   {
      return parameters[1];
   }
}
