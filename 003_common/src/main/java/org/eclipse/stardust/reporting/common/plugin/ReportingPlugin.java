package org.eclipse.stardust.reporting.common.plugin;

import org.eclipse.stardust.engine.api.model.Modules;
import org.eclipse.stardust.engine.api.runtime.LicenseCheck;
import org.eclipse.stardust.engine.api.runtime.ServiceNotAvailableException;

/**
 * The reporting plug-in's entry for the host modules that use it.
 */
public class ReportingPlugin
{
   /**
    * Makes the reporting extensions available to the module, which the engine must license.
    * 
    * @throws ServiceNotAvailableException when the engine's licence check refuses the module
    */
   public static void initializeExtensions(Modules module)
   {
      LicenseCheck.check(module);
   }

   private ReportingPlugin()
   {
   }
}
