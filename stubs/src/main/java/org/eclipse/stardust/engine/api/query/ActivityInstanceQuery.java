package org.eclipse.stardust.engine.api.query;

/**
 * Stand-in for the process engine's query for activity instances.
 */
public class ActivityInstanceQuery extends Query
{
   public static ActivityInstanceQuery findAll()
   {
      return new ActivityInstanceQuery();
   }
}
