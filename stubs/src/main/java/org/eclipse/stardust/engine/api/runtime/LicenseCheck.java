/*
 * Stand-in for the process engine's licence check. The licence server is not rebuilt, so every
 * module is refused.
 */
package org.eclipse.stardust.engine.api.runtime;

import org.eclipse.stardust.engine.api.model.Modules;

public class LicenseCheck
{
   public static void check(Modules module)
   {
      throw new ServiceNotAvailableException("No licence for module " + module + ".");
   }

   private LicenseCheck()
   {
   }
}
