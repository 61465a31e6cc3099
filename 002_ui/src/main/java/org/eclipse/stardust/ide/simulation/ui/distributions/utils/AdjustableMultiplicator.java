/*
 * AdjustableDouble variant for a factor shown as a percentage: its slider uses a
 * percent-converting data provider, and losing the range resets the stored value to its default.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.DistributionUtils;
import org.eclipse.stardust.ide.simulation.ui.slider.SimSlider;
import org.eclipse.stardust.model.xpdl.carnot.IModelElement;

public class AdjustableMultiplicator extends AdjustableDouble
{
   public AdjustableMultiplicator(String attributeId)
   {
      super(attributeId);
   }

   public SimSlider createSlider(IModelElement modelElement, int sliderConfigurationId)
   {
      return new SimSlider(modelElement, sliderConfigurationId, new AdjustableMultiplicatorDataProvider(this));
   }

   public void write(AttributeAccessAdapter attributes)
   {
      super.write(attributes);
      
      if (range == null)
      {
         // Runs after super.write, so the default overwrites the value just written, and the read
         // that follows in AdjustableDoubleDeleteCommand loads this default.
         attributes.setAttibute(attributeId, DistributionUtils.getDefaultFor(attributeId));
      }
   }
   
}
