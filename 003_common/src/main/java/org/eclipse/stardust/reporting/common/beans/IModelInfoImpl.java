/*
 * Keeps a model record in plain fields that are set one at a time, and the deployment stamp is the
 * only value this class returns.
 */
package org.eclipse.stardust.reporting.common.beans;

public class IModelInfoImpl implements IModelInfo
{
   private long oid;

   private String id;

   private String version;

   private long validFrom;

   private long validUntil;

   /**
    * Reads as 0 until setDeploymentStamp is called, because a long field defaults to zero.
    */
   private long deploymentStamp;

   public void setOid(long oid)
   {
      this.oid = oid;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   public void setVersion(String version)
   {
      this.version = version;
   }

   public void setValidFrom(long validFrom)
   {
      this.validFrom = validFrom;
   }

   public void setValidUntil(long validUntil)
   {
      this.validUntil = validUntil;
   }

   public long getDeploymentStamp()
   {
      return deploymentStamp;
   }

   public void setDeploymentStamp(long deploymentStamp)
   {
      this.deploymentStamp = deploymentStamp;
   }
}
