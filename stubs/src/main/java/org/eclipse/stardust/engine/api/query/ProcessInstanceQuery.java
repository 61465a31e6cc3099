package org.eclipse.stardust.engine.api.query;

/**
 * Stand-in for the process engine's query for process instances.
 */
public class ProcessInstanceQuery extends Query
{
   public static ProcessInstanceQuery findAll()
   {
      return new ProcessInstanceQuery();
   }
}
