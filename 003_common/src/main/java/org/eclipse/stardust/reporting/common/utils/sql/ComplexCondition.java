package org.eclipse.stardust.reporting.common.utils.sql;

/**
 * A predicate, or a group of predicates each joined to the one before it by its own operator. The
 * operator given first joins the whole group to the condition before it.
 */
public class ComplexCondition
{
   private final LogicalOperator operator;

   private final StringBuffer predicates;

   private boolean grouped;

   public ComplexCondition(LogicalOperator operator, String predicate)
   {
      this.operator = operator;
      this.predicates = new StringBuffer(predicate);
   }

   public void addSubCondition(LogicalOperator operator, String predicate)
   {
      predicates.append(" ").append(operator).append(" ").append(predicate); //$NON-NLS-1$ //$NON-NLS-2$
      grouped = true;
   }

   public LogicalOperator getOperator()
   {
      return operator;
   }

   /**
    * The predicates, in parentheses when there are several.
    */
   public String toString()
   {
      return grouped ? "(" + predicates + ")" : predicates.toString(); //$NON-NLS-1$ //$NON-NLS-2$
   }
}
