/*
 * Evaluates exp(-(x - mju)^2 / (2 sigmaSqr)) / sqrt(2 pi sigmaSqr). For example, at x = mju with
 * sigmaSqr 1 it gives about 0.3989. sigmaSqr is the variance, not the standard deviation.
 */
package org.eclipse.stardust.ide.simulation.ui.curves.functions;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProviderForDoubleFunction;

/**
 * Density of the normal distribution with mean mju and variance sigmaSqr.
 */
public class NormalDistribution implements DataProviderForDoubleFunction.Function
{
   private final double mju;

   private final double sigmaSqr;

   public NormalDistribution(double mju, double sigmaSqr)
   {
      this.mju = mju;
      this.sigmaSqr = sigmaSqr;
   }

   public double f(double x)
   {
      return Math.exp(-(x - mju) * (x - mju) / (2 * sigmaSqr))
            / Math.sqrt(2 * Math.PI * sigmaSqr);
   }
}
