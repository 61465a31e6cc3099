package org.eclipse.stardust.engine.core.runtime.utils;

/**
 * Stand-in for the process engine's permission check. No users are modelled, so every
 * permission is granted.
 */
public class Authorization2
{
   public static boolean hasPermission(AuthorizationContext context)
   {
      return true;
   }

   private Authorization2()
   {
   }
}
