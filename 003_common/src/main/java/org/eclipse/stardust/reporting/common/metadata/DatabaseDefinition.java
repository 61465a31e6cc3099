package org.eclipse.stardust.reporting.common.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a database that a report may join.
 */
public class DatabaseDefinition
{
   private final List<TableDefinition> tableDefinitions = new ArrayList<TableDefinition>();

   public List<TableDefinition> getTableDefinitions()
   {
      return tableDefinitions;
   }
}
