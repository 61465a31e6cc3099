package org.eclipse.stardust.reporting.common.utils.sql;

/**
 * The condition of a query's where clause; toString() gives the condition alone.
 */
public class WhereExpression extends ConditionAwareSqlExpression
{
   public WhereExpression()
   {
      super(null, null);
   }

   public void addCondition(ComplexCondition condition)
   {
      super.addCondition(condition);
   }
}
