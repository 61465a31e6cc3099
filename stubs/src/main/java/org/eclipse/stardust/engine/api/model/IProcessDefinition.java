package org.eclipse.stardust.engine.api.model;

import java.util.Iterator;

/**
 * Stand-in for the process engine's process definition.
 */
public interface IProcessDefinition
{
   String getId();

   String getName();

   String getDescription();

   Object getAttribute(String name);

   IActivity findActivity(String id);

   Iterator getAllActivities();
}
