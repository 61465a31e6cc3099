package org.eclipse.stardust.ide.simulation.ui.slider;

import org.eclipse.stardust.model.xpdl.carnot.IModelElement;

/**
 * A what-if slider for one adjustable value of a model element, under a slider configuration id;
 * its data provider maps the value onto slider steps.
 */
public class SimSlider
{
   IModelElement modelElement;

   int sliderConfigurationId;

   SimSliderDataProvider dataProvider;

   public SimSlider(IModelElement modelElement, int sliderConfigurationId,
         SimSliderDataProvider dataProvider)
   {
      this.modelElement = modelElement;
      this.sliderConfigurationId = sliderConfigurationId;
      this.dataProvider = dataProvider;
   }
}
