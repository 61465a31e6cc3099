package org.eclipse.stardust.reporting.common.utils.sql;

import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * " left outer join schema.table alias on (condition)"
 */
public class OuterJoinExpression extends ConditionAwareSqlExpression
{
   private final DbTable table;

   public OuterJoinExpression(DbTable table)
   {
      this.table = table;
   }

   public String toString()
   {
      return " left outer join " + table.getQualifiedNameWithAlias() //$NON-NLS-1$
            + DbUtils.getOnFragment(getCondition());
   }
}
