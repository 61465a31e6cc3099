/*
 * Accumulates count, sum, minimum, maximum, mean and sample standard deviation of a stream of
 * numbers in two phases. addValue updates running totals, and resume() turns them into final
 * statistics, copies them to the OnResume fields and clears the running totals. The getters read
 * only the copied values and throw UnsupportedOperationException once addValue has been called
 * since the last resume(). The type of the first value after construction or resume() sets up the
 * totals as Double or Long.
 */
package org.eclipse.stardust.reporting.common;

import java.io.Serializable;

import org.eclipse.stardust.common.log.LogUtils;
import org.eclipse.stardust.common.log.Logger;

public class Cumulants implements Serializable
{
   private static Logger log = LogUtils.getLogger(Cumulants.class);

   /**
    * True after construction and after resume(). While it is true the getters are allowed, and the
    * next addValue starts new totals instead of extending the old ones.
    */
   boolean resumed;

   /**
    * Running totals for the current accumulation, null between resume() and the next addValue.
    */
   private Number sum;

   private Number average;

   private Number minimum;

   private Number maximum;

   private Number deviation;

   private int volume;
   
   /**
    * Results of the last resume(), the only values the getters return; still null and zero on a
    * new instance.
    */
   private Number sumOnResume;

   private Number averageOnResume;

   private Number minimumOnResume;

   private Number maximumOnResume;

   private Number deviationOnResume;

   private int volumeOnResume;
   
   public Cumulants()
   {
      resetValues();
   }

   public Number getSum()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return sumOnResume;
   }

   public Number getAverage()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return averageOnResume;
   }

   public Number getDeviation()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return deviationOnResume;
   }

   public Number getMaximum()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return maximumOnResume;
   }

   public Number getMinimum()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return minimumOnResume;
   }

   public int getVolume()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionCallNotallowedAgainstUnresumedCumulants);
      }
      return volumeOnResume;
   }

   public void addValue(long value)
   {
      addValue(new Long(value));
   }

   public void addValue(double value)
   {
      addValue(new Double(value));
   }

   /**
    * Null values are ignored and not counted. Float and Double values go to the floating branch;
    * any other Number is read through longValue, so a BigDecimal of 2.7 counts as 2.
    */
   public void addValue(Number value)
   {
      if (null == value)
      {
         return;
      }
      if ((value instanceof Float) || (value instanceof Double))
      {
         if (resumed)
         {
            // initialize Min/Max to neutral values
            this.minimum = new Double(Double.MAX_VALUE);
            this.maximum = new Double(-Double.MAX_VALUE);
            this.sum = new Double(0.0d);
            this.deviation = new Double(0.0d);
            resumed = false;
         }
         this.volume++;
         this.sum = new Double(sum.doubleValue() + value.doubleValue());
         this.minimum = new Double(Math.min(value.doubleValue(), this.minimum.doubleValue()));
         this.maximum = new Double(Math.max(value.doubleValue(), this.maximum.doubleValue()));
         // Holds the running sum of squares until resume() turns it into a deviation. In the long
         // branch, it is a double as well, since squares of values above about 3.04e9 pass
         // Long.MAX_VALUE.
         this.deviation = new Double(deviation.doubleValue() + value.doubleValue()
               * value.doubleValue());
      }
      else
      {
         if (resumed)
         {
            // initialize Min/Max to neutral values
            this.minimum = new Long(Long.MAX_VALUE);
            this.maximum = new Long(Long.MIN_VALUE);
            this.sum = new Long(0L);
            this.deviation = new Long(0L);
            resumed = false;
         }
         this.volume++;
         this.sum = new Long(sum.longValue() + value.longValue());
         this.minimum = new Long(Math.min(value.longValue(), this.minimum.longValue()));
         this.maximum = new Long(Math.max(value.longValue(), this.maximum.longValue()));
         this.deviation = new Double(deviation.doubleValue() + value.doubleValue()
               * value.doubleValue());
      }
   }

   /**
    * With no values added since the last resume(), average stays null and the copied results are
    * all null with volume 0. Otherwise the mean is sum divided by count, and the deviation comes
    * from computeDeviation on the stored sum of squares. With only one value the deviation is
    * null, since the n - 1 divisor would be zero.
    */
   public void resume()
   {
      LogUtils.enterInternal(log, "resume()"); //$NON-NLS-1$

      if (volume != 0)
      {
         double localSum = sum.doubleValue();
         // The type of minimum, set by the branch that handled the first value, picks floating or
         // long results.
         if ((minimum instanceof Float) || (minimum instanceof Double))
         {
            average = new Double(localSum / volume);
            if (volume == 1)
            {
               this.deviation = null;
            }
            else
            {
               this.deviation = new Double(computeDeviation(volume, average.doubleValue(),
                     localSum, deviation.doubleValue()));
            }
         }
         else
         {
            // Long averages are rounded half up, e.g. sum 7 over 2 values gives 3.5, stored as 4;
            // the deviation uses the exact mean.
            average = new Long(Math.round(localSum / volume));
            if (volume == 1)
            {
               this.deviation = null;
            }
            else
            {
               this.deviation = new Long(Math.round(computeDeviation(volume, localSum / volume,
                     localSum, deviation.doubleValue())));
            }
         }
      }
      if (log.isDebugEnabled())
      {
         log.debug("Volume: " + volume); //$NON-NLS-1$
         log.debug("Minimum: " + minimum); //$NON-NLS-1$
         log.debug("Maximum: " + maximum); //$NON-NLS-1$
         log.debug("Average: " + average); //$NON-NLS-1$
         log.debug("Sum: " + sum); //$NON-NLS-1$
         log.debug("Deviation: " + deviation); //$NON-NLS-1$
      }      
      
      // Copy before reset, since resetValues nulls the running totals and sets resumed, which also
      // reopens the getters.
      copyValuesOnResume();      
      resetValues();
      
      LogUtils.exitInternal(log, "resume()"); //$NON-NLS-1$
   }

   /**
    * 
    * <pre>
    *     
    * s = sqrt ( (1/(n-1)) * {sum xi^2 - n * x_bar^2} ) 
    *       = sqrt (  (1/(n-1)) * sum xi^2 - (2/(n-1)) * x_bar * sum xi + (n/(n-1)) * (x_bar)^2 )
    * </pre>
    * 
    * @param n
    *           number of data elements
    * @param x_bar
    *           mean value
    * @param sum_xi
    *           sum of all data elements
    * @param sum_xi2
    *           sum of the squares of all data elements
    * @return standard deviation of the data
    */
   private double computeDeviation(int n, double x_bar, double sum_xi, double sum_xi2)
   {
      // For values 2 and 4: n is 2, the mean 3, the sum 6 and the sum of squares 20. That gives 20
      // - 36 + 18 = 2 under the root, so about 1.414, which the long branch rounds to 1.
      return Math.sqrt(sum_xi2 / (n - 1) - 2 * x_bar * sum_xi / (n - 1)
            + n * x_bar * x_bar / (n - 1));
   }
   
   private void copyValuesOnResume()
   {
      this.sumOnResume = sum;      
      this.averageOnResume = average;      
      this.minimumOnResume = minimum;
      this.maximumOnResume = maximum;
      this.deviationOnResume = deviation;      
      this.volumeOnResume = volume;
   }
   
   /**
    * Called from the constructor and at the end of resume(); the OnResume copies are left
    * untouched.
    */
   private void resetValues()
   {
      this.sum = null;
      this.average = null;
      this.minimum = null;
      this.maximum = null;
      this.deviation = null;
      this.volume = 0;
      this.resumed = true;
   }
   
}
