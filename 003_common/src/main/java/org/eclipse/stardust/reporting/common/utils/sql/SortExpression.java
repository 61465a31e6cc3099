package org.eclipse.stardust.reporting.common.utils.sql;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;

/**
 * The columns a query is ordered by, in the order added; toString() gives them comma separated.
 */
public class SortExpression
{
   private final List<DbColumn> columns = new ArrayList<DbColumn>();

   public void addColumnToSort(DbColumn column)
   {
      columns.add(column);
   }

   public String toString()
   {
      return DbUtils.getColumnList(columns);
   }
}
