package org.eclipse.stardust.reporting.common;

/**
 * The database column behind a group column: column, table and the table's alias in the query.
 */
public class DbColumnRef
{
   private final String columnName;

   private final String tableName;

   private final String tableAlias;

   public DbColumnRef(String columnName, String tableName, String tableAlias)
   {
      this.columnName = columnName;
      this.tableName = tableName;
      this.tableAlias = tableAlias;
   }

   /**
    * "alias.column"
    */
   public String getTableAliasedColumnId()
   {
      return tableAlias + "." + columnName; //$NON-NLS-1$
   }
}
