package org.eclipse.stardust.engine.api.runtime;

/**
 * Stand-in for the process engine's query service; the reports name only its type, to ask for
 * the permissions of its methods.
 */
public interface QueryService
{
}
