package org.eclipse.stardust.reporting.common.utils.sql;

import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * " inner join schema.table alias on (condition)"
 */
public class InnerJoinExpression extends ConditionAwareSqlExpression
{
   private final DbTable table;

   public InnerJoinExpression(DbTable table)
   {
      this.table = table;
   }

   public String toString()
   {
      return " inner join " + table.getQualifiedNameWithAlias() //$NON-NLS-1$
            + DbUtils.getOnFragment(getCondition());
   }
}
