package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's predicate type.
 */
public interface Predicate
{
   boolean accept(Object o);
}
