package org.eclipse.stardust.reporting.common;

/**
 * Describes the rows of a report: its name and, per column, the name, Java type name and label.
 */
public class ResultSetMetaData
{
   private final String name;

   private final String[] columnNames;

   private final String[] columnTypes;

   private final String[] columnLabels;

   public ResultSetMetaData(String name, String[] columnNames, String[] columnTypes,
         String[] columnLabels)
   {
      this.name = name;
      this.columnNames = columnNames;
      this.columnTypes = columnTypes;
      this.columnLabels = columnLabels;
   }

   public String getName()
   {
      return name;
   }

   public String[] getColumnNames()
   {
      return columnNames;
   }

   public String[] getColumnTypes()
   {
      return columnTypes;
   }

   public String[] getColumnLabels()
   {
      return columnLabels;
   }
}
