/*
 * Holds one numeric distribution parameter, keyed by an attribute id, with an optional slider
 * range, and saves both through an AttributeAccessAdapter. read loads the value, falling back to
 * the DistributionUtils default, and loads the range from the same id with a ":slider" suffix.
 * write stores both back and clears the slider attribute when there is no range. The setters latch
 * a modified flag, and the value can be adjusted by slider only while a range is set.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.DistributionUtils;
import org.eclipse.stardust.ide.simulation.ui.slider.SimSlider;
import org.eclipse.stardust.model.xpdl.carnot.IModelElement;

public class AdjustableDouble implements AdjustableValue
{
   String attributeId;

   double value;

   AdjustableDoubleRange range;

   /**
    * Latches to true once any setter sees a different value; nothing here resets it.
    */
   boolean modified = false;

   public AdjustableDouble(String attributeId)
   {
      this.attributeId = attributeId;
   }

   public double getValue()
   {
      return value;
   }

   public void setValue(double value)
   {
      this.modified = modified || (this.value != value);
      this.value = value;
   }

   public AdjustableDoubleRange getRange()
   {
      return range;
   }

   public void setRange(AdjustableDoubleRange range)
   {
      // Compares references, so an equal but distinct range object still counts as a change.
      this.modified = modified || this.range != range;
      this.range = range;
   }

   public boolean isAdjustable()
   {
      return range != null;
   }

   public SimSlider createSlider(IModelElement modelElement, int sliderConfigurationId)
   {
      return new SimSlider(modelElement, sliderConfigurationId, new AdjustableDoubleDataProvider(this));
   }

   public double getStoredValue(AttributeAccessAdapter attributes)
   {
      String defaultValue = DistributionUtils.getDefaultFor(attributeId);
      return Double.parseDouble(attributes.getAttibute(attributeId, defaultValue));
   }

   public void read(AttributeAccessAdapter attributes)
   {
      String defaultValue = DistributionUtils.getDefaultFor(attributeId);
      setValue(Double.parseDouble(attributes.getAttibute(attributeId, defaultValue)));

      String attr = attributes.getAttibute(attributeId + ":slider", null);
      // A missing slider attribute leaves the current range in place, and the field is assigned
      // directly, so loading a range does not set modified.
      if (attr != null)
         range = AdjustableDoubleRange.fromString(attr);
   }

   public void write(AttributeAccessAdapter attributes)
   {
      attributes.setAttibute(attributeId, Double.toString(getValue()));
      if (range != null)
         attributes.setAttibute(attributeId + ":slider", AdjustableDoubleRange.toString(range));
      else
         attributes.setAttibute(attributeId + ":slider", null);

   }

   public boolean isModified()
   {
      return modified;
   }
}
