package org.eclipse.stardust.reporting.common.utils.sql;

import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * " inner join schema.table alias on (condition)"
 */
public class InnerJoinExpression extends ConditionAwareSqlExpression
{
   public InnerJoinExpression(DbTable table)
   {
      super("inner join", table); //$NON-NLS-1$
   }
}
