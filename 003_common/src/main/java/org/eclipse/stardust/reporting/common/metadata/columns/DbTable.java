package org.eclipse.stardust.reporting.common.metadata.columns;

/**
 * A table "schema.table alias" and the columns read through its alias.
 */
public class DbTable extends DbColumn
{
   public DbTable(String schema, String table, String alias)
   {
      super(table, schema, alias);
   }

   public DbColumn getColumn(String name)
   {
      return new DbColumn(name, getAlias());
   }
}
