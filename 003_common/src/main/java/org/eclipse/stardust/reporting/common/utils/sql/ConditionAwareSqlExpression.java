package org.eclipse.stardust.reporting.common.utils.sql;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * A part of a query that holds a condition: a join with its " on (condition)", or the condition
 * alone. Each AND adds a predicate; each OR is or-ed with the predicate or group before it, so
 * "a = 1", AND "b = 7", OR "b = 9" give "a = 1 AND (b = 7 OR b = 9)". A value is a DbColumn, a
 * number or a text (DbUtils.buildPredicate).
 */
public abstract class ConditionAwareSqlExpression
{
   private final String join;

   private final List<ComplexCondition> conditions = new ArrayList<ComplexCondition>();

   /**
    * @param join the kind of join, e.g. "inner join", of the table; null for a condition alone
    */
   protected ConditionAwareSqlExpression(String join, DbTable table)
   {
      this.join = join == null ? null : " " + join + " " + table.getQualifiedNameWithAlias(); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public void AND(DbColumn column, CompareOperator operator, Object value)
   {
      addCondition(new ComplexCondition(LogicalOperator.AND,
            DbUtils.buildPredicate(column, operator, value)));
   }

   public void OR(DbColumn column, CompareOperator operator, Object value)
   {
      String predicate = DbUtils.buildPredicate(column, operator, value);
      if (conditions.isEmpty())
      {
         addCondition(new ComplexCondition(LogicalOperator.OR, predicate));
      }
      else
      {
         conditions.get(conditions.size() - 1).addSubCondition(LogicalOperator.OR, predicate);
      }
   }

   protected void addCondition(ComplexCondition condition)
   {
      conditions.add(condition);
   }

   /**
    * The conditions joined by their operators, the first without its operator; "" for none.
    */
   protected String getCondition()
   {
      StringBuffer buffer = new StringBuffer();
      for (ComplexCondition condition : conditions)
      {
         if (buffer.length() > 0)
         {
            buffer.append(" ").append(condition.getOperator()).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
         }
         buffer.append(condition);
      }
      return buffer.toString();
   }

   public String toString()
   {
      return join == null ? getCondition() : join + DbUtils.getOnFragment(getCondition());
   }
}
