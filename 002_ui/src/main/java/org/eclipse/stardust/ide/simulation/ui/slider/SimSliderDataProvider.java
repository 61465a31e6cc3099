package org.eclipse.stardust.ide.simulation.ui.slider;

import org.eclipse.gef.commands.Command;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;

/**
 * What a slider shows and changes: integer steps from 0 to getMaxValue, and the commands that
 * store or delete the adjusted value.
 */
public interface SimSliderDataProvider
{
   public String getLabel();

   public int getMaxValue();

   public String getValueText();

   public int getValue();

   public void setValue(int value);

   public Command createCommitCommand(AttributeAccessAdapter attributes);

   public Command createDeleteCommand(AttributeAccessAdapter attributes);

   public boolean isModified();
}
