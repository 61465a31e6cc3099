/*
 * Stand-in for the process engine's unchecked error for a service that may not be used, such as
 * an unlicensed module.
 */
package org.eclipse.stardust.engine.api.runtime;

import org.eclipse.stardust.common.error.PublicException;

public class ServiceNotAvailableException extends PublicException
{
   public ServiceNotAvailableException(String message)
   {
      super(message);
   }
}
