/*
 * Undoable command that saves an AdjustableDouble's current value and remembers the previously
 * stored value for undo.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.gef.commands.Command;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;

public class AdjustableDoubleChangeCommand extends Command
{
   AttributeAccessAdapter attributes;
   AdjustableDouble data;
   double oldValue, newValue;

   public AdjustableDoubleChangeCommand(AttributeAccessAdapter attributes, AdjustableDouble data)
   {
      this.attributes = attributes;
      this.data = data;
   }   
   
   public void execute()
   {
      // Must run before write; otherwise the stored value would already equal the new one and undo
      // would change nothing.
      this.oldValue = data.getStoredValue(attributes);
      this.newValue = data.getValue();
      
      data.write(attributes);
   }

   public void redo()
   {
      data.setValue(newValue);
      data.write(attributes);
   }

   public void undo()
   {
      // Only the value is rolled back; write also saves the current range again.
      data.setValue(oldValue);
      data.write(attributes);
   }
}
