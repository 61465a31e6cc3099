package org.eclipse.stardust.reporting.common.utils.sql;

/**
 * How a condition is joined to the one before it; toString() gives its SQL.
 */
public enum LogicalOperator
{
   AND, OR
}
