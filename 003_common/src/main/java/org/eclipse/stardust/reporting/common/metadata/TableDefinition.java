package org.eclipse.stardust.reporting.common.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A database table and, once read, its columns with their Java types in table order.
 */
public class TableDefinition
{
   private final String schemaName;

   private final String tableName;

   private final Map<String, Class> columns = new LinkedHashMap<String, Class>();

   public TableDefinition(String schemaName, String tableName)
   {
      this.schemaName = schemaName;
      this.tableName = tableName;
   }

   public String getSchemaName()
   {
      return schemaName;
   }

   public String getTableName()
   {
      return tableName;
   }

   public Map<String, Class> getColumns()
   {
      return columns;
   }
}
