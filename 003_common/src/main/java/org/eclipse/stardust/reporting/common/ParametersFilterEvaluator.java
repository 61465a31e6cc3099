package org.eclipse.stardust.reporting.common;

/**
 * Chooses the parameters whose filters go into a part of a query.
 */
public interface ParametersFilterEvaluator
{
   boolean applyFilter(Parameter parameter);
}
