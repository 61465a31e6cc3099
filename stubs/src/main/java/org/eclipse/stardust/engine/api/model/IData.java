package org.eclipse.stardust.engine.api.model;

/**
 * Stand-in for the process engine's data (a model's process data item).
 */
public interface IData
{
   String getName();

   String getDescription();

   Object getAttribute(String name);
}
