package org.eclipse.stardust.engine.api.model;

import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Stand-in for the process engine's model: a deployed (or loaded) process model.
 */
public interface IModel
{
   long getModelOID();

   String getId();

   String getName();

   String getDescription();

   String getStringAttribute(String name);

   IProcessDefinition findProcessDefinition(String id);

   IData findData(String id);

   /**
    * The process interfaces the model implements: the providing model's id as namespace, the
    * interface's process id as local part.
    */
   Set<QName> getImplementedInterfaces();

   /**
    * Whether the deployment is disabled in the audit trail.
    */
   boolean isDisabled();

   /**
    * The start of the deployment's validity, null when it is valid from its deployment.
    */
   Date getValidFrom();
}
