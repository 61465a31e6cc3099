/*
 * Contract for a model parameter that can be loaded from and saved to attributes and, when
 * isAdjustable returns true, edited through a SimSlider.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.slider.SimSlider;
import org.eclipse.stardust.model.xpdl.carnot.IModelElement;

public interface AdjustableValue
{
	public boolean isAdjustable();

	public SimSlider createSlider(IModelElement modelElement, int sliderConfigurationId);
	
	public void read(AttributeAccessAdapter attributes);
	
	public void write(AttributeAccessAdapter attributes);
}
