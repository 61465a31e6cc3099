/*
 * Declares the values an audit-trail model record is filled with; of these, only the deployment
 * stamp can be read back through this interface.
 */
package org.eclipse.stardust.reporting.common.beans;

/**
 * The audit-trail record of one deployed model.
 */
public interface IModelInfo
{
   void setOid(long oid);

   void setId(String id);

   void setVersion(String version);

   void setValidFrom(long validFrom);

   void setValidUntil(long validUntil);

   long getDeploymentStamp();

   void setDeploymentStamp(long deploymentStamp);
}
