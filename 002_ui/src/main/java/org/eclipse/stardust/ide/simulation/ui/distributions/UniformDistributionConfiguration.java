/*
 * Configures the uniform distribution, type id 1003, with the start point at index 0 and the end
 * point at index 1. These indices follow the order of the attribute names passed to the
 * superclass.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDouble;

/**
 * The parameters of the uniform distribution.
 */
public class UniformDistributionConfiguration extends AbstractDistributionConfiguration
{
   public UniformDistributionConfiguration()
   {
      super("1003", new String[] {"distribution:startPoint", "distribution:endPoint"});
   }

   public AdjustableDouble getStartPoint()
   {
      return parameters[0];
   }

   public AdjustableDouble getEndPoint()
   {
      return parameters[1];
   }
}
