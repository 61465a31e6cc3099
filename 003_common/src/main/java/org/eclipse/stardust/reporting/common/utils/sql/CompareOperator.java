package org.eclipse.stardust.reporting.common.utils.sql;

/**
 * The comparison of a predicate; toString() gives its SQL.
 */
public enum CompareOperator
{
   EQUALS("="), GREATER_OR_EQUALS(">="), SMALLER_OR_EQUALS("<="); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

   private final String sql;

   private CompareOperator(String sql)
   {
      this.sql = sql;
   }

   public String toString()
   {
      return sql;
   }
}
