package org.eclipse.stardust.engine.core.runtime.utils;

/**
 * Stand-in for the process engine's authorization context (what a permission is asked for): a
 * service method and the model of the object asked for.
 */
public class AuthorizationContext
{
   private long modelOid;

   public static AuthorizationContext create(Class service, String method, Class[] parameterTypes)
   {
      return new AuthorizationContext();
   }

   public void setModel(long modelOid)
   {
      this.modelOid = modelOid;
   }
}
