/*
 * Configures the Poisson distribution, type id 1002, with a single adjustable parameter, lambda.
 * getLambda returns it from index 0, which matches the one attribute name passed to the
 * superclass.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDouble;

/**
 * The parameters of the Poisson distribution.
 */
public class PoissonDistributionConfiguration extends AbstractDistributionConfiguration
{
   public PoissonDistributionConfiguration()
   {
      super("1002", new String[] {"distribution:lambda"});
   }

   public AdjustableDouble getLambda()
   {
      return parameters[0];
   }
}
