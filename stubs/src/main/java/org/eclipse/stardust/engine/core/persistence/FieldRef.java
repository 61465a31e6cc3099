package org.eclipse.stardust.engine.core.persistence;

/**
 * Stand-in for the process engine's reference to a persistent field in a query's selection.
 */
public class FieldRef
{
}
