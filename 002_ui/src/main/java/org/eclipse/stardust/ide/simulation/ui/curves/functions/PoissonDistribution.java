package org.eclipse.stardust.ide.simulation.ui.curves.functions;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProviderForDoubleFunction;

/**
 * Probability of k events for the Poisson distribution with rate lambda; x is cut down to the
 * whole number k, and is 0 below 0.
 */
public class PoissonDistribution implements DataProviderForDoubleFunction.Function
{
   private final double lambda;

   public PoissonDistribution(double lambda)
   {
      this.lambda = lambda;
   }

   public double f(double x)
   {
      if (x < 0)
      {
         return 0;
      }
      long k = (long) Math.floor(x);
      // in logarithms, so that large k do not overflow k!
      double log = k * Math.log(lambda) - lambda;
      for (long i = 2; i <= k; i++)
      {
         log -= Math.log(i);
      }
      return Math.exp(log);
   }
}
