package org.eclipse.stardust.engine.core.runtime.utils;

/**
 * Stand-in for the process engine's row-level authorization predicate.
 */
public abstract class AbstractAuthorization2Predicate
{
}
