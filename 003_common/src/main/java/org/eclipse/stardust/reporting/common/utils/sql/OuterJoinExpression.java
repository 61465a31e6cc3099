package org.eclipse.stardust.reporting.common.utils.sql;

import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * " left outer join schema.table alias on (condition)"
 */
public class OuterJoinExpression extends ConditionAwareSqlExpression
{
   public OuterJoinExpression(DbTable table)
   {
      super("left outer join", table); //$NON-NLS-1$
   }
}
