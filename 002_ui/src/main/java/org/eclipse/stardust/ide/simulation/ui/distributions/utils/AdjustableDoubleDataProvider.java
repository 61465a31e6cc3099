/*
 * Adapts an AdjustableDouble to the integer scale of a SimSlider by mapping through its range, and
 * builds commit and delete commands on the same object.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.gef.commands.Command;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.slider.SimSliderDataProvider;

public class AdjustableDoubleDataProvider implements SimSliderDataProvider
{
   AdjustableDouble delegate;

   public AdjustableDoubleDataProvider(AdjustableDouble delegate)
   {
      this.delegate = delegate;
   }

   public String getLabel()
   {
      return delegate.isAdjustable() ? delegate.getRange().getLabel() : "";
   }

   public int getMaxValue()
   {
      // E.g. min 0, max 10 and increment 0.5 give round(10 / 0.5) = 20 steps; without a range the
      // slider is 0 wide.
      return delegate.isAdjustable() ? delegate.getRange().doubleToInt(delegate.getRange().getMaxValue()) : 0;
   }

   public String getValueText()
   {
      return Double.toString(delegate.getValue());
   }

   public int getValue()
   {
      // With the same range, value 2.3 maps to round(4.6) = 5, and setValue(5) stores 2.5.
      return delegate.isAdjustable() ? delegate.getRange().doubleToInt(delegate.getValue()) : 0;
   }

   public void setValue(int value)
   {
      // Without a range, slider input is ignored.
      if (delegate.isAdjustable())
         delegate.setValue(delegate.getRange().intToDouble(value));
   }

   public Command createCommitCommand(AttributeAccessAdapter attributes)
   {
      return new AdjustableDoubleChangeCommand(attributes, delegate);
   }

   public Command createDeleteCommand(AttributeAccessAdapter attributes)
   {
      return new AdjustableDoubleDeleteCommand(attributes, delegate);
   }

   public boolean isModified()
   {
      return delegate.isModified();
   }
}
