/*
 * Slider adapter whose range is expressed in whole percent while the delegate stores a factor; the
 * value text is formatted with PERCENT_FORMAT.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

public class AdjustableMultiplicatorDataProvider extends AdjustableDoubleDataProvider
{
   final double CONVERT_FACTOR = 100;

   public AdjustableMultiplicatorDataProvider(AdjustableMultiplicator delegate)
   {
      super(delegate);
   }

   public int getMaxValue()
   {
      return delegate.isAdjustable() ? delegate.getRange().doubleToInt(delegate.getRange().getMaxValue()) : 0;
   }

   public String getValueText()
   {
      return FormatUtils.PERCENT_FORMAT.format(delegate.getValue());
   }

   public int getValue()
   {
      // E.g. factor 1.25 becomes 125; with min 50 and increment 5 that is step 15, and
      // setValue(15) stores 125 / 100 = 1.25.
      return delegate.isAdjustable() ? delegate.getRange().doubleToInt(ConvertUtils.toPercent(delegate.getValue())) : 0;
   }

   public void setValue(int value)
   {
      if (delegate.isAdjustable())
         delegate.setValue(ConvertUtils.fromPercent(delegate.getRange().intToDouble(value)));
   }   
}
