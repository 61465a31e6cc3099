package org.eclipse.stardust.engine.core.runtime.utils;

/**
 * Stand-in for the process engine's authorization context (what a permission is asked for): a
 * service method and the model, process, activity and data of the object asked for; no users are
 * modelled, so performers and departments are not kept.
 */
public class AuthorizationContext
{
   private long modelOid;

   private long scopeProcessInstanceOid;

   private long processOid;

   private long dataOid;

   private long activityOid;

   public static AuthorizationContext create(Class service, String method, Class[] parameterTypes)
   {
      return new AuthorizationContext();
   }

   public void setModel(long modelOid)
   {
      this.modelOid = modelOid;
   }

   public void setProcessData(long scopeProcessInstanceOid, long processOid, long modelOid)
   {
      this.scopeProcessInstanceOid = scopeProcessInstanceOid;
      this.processOid = processOid;
      this.modelOid = modelOid;
   }

   public void setActivityDataWithScopePi(long scopeProcessInstanceOid, long activityOid,
         long modelOid, long currentPerformer, long currentUserPerformer, long department)
   {
      this.scopeProcessInstanceOid = scopeProcessInstanceOid;
      this.activityOid = activityOid;
      this.modelOid = modelOid;
   }

   public void setData(long processInstanceOid, long modelOid, long dataOid)
   {
      this.scopeProcessInstanceOid = processInstanceOid;
      this.modelOid = modelOid;
      this.dataOid = dataOid;
   }
}
