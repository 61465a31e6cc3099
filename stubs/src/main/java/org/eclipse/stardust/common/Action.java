package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's action type.
 */
public interface Action<T>
{
   T execute();
}
