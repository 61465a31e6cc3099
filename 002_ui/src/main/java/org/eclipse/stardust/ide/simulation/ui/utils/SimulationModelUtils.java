/*
 * Reports attribute changes of a model element as a FINE-level log record, and does nothing more.
 */
package org.eclipse.stardust.ide.simulation.ui.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.stardust.model.xpdl.carnot.IExtensibleElement;

public class SimulationModelUtils
{
   private static final Logger LOGGER = Logger.getLogger(SimulationModelUtils.class.getName());

   /**
    * Reports that source changed the attributes of element.
    */
   public static void fireNotificationEvent(IExtensibleElement element, Object source)
   {
      // The {0} and {1} placeholders are filled from the array only when FINE is enabled for this
      // logger.
      LOGGER.log(Level.FINE, "Attributes of {0} changed by {1}", new Object[] {element, source});
   }
}
