package org.eclipse.stardust.engine.api.model;

/**
 * Stand-in for the process engine's transition between two activities.
 */
public interface ITransition
{
   IActivity getToActivity();
}
