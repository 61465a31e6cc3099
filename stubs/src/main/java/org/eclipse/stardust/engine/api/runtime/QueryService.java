package org.eclipse.stardust.engine.api.runtime;

import java.util.List;

import org.eclipse.stardust.engine.api.query.ProcessInstanceQuery;

/**
 * Stand-in for the process engine's query service; the reports name its type and methods, to ask
 * for the permissions of these methods.
 */
public interface QueryService
{
   List getAllProcessInstances(ProcessInstanceQuery query);
}
