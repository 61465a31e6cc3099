/*
 * Command that cannot be undone; it removes an AdjustableDouble's slider range and saves that.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import org.eclipse.gef.commands.Command;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;

public class AdjustableDoubleDeleteCommand extends Command
{
   AttributeAccessAdapter attributes;
   AdjustableDouble data;

   public AdjustableDoubleDeleteCommand(AttributeAccessAdapter attributes, AdjustableDouble data)
   {
      this.attributes = attributes;
      this.data = data;
   }   
   
   public boolean canUndo()
   {
      return false;
   }

   public void execute()
   {
      data.setRange(null);
      data.write(attributes);
      // Reloads the value so the in-memory copy matches what write stored, which differs for
      // AdjustableMultiplicator because it resets the value when no range exists.
      data.read(attributes);
   }
}
