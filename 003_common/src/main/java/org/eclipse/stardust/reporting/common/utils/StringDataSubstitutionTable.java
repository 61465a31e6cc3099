package org.eclipse.stardust.reporting.common.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Substitution table for STRING data where the actual String value has to be resolved
 * from its OID. 
 */
public class StringDataSubstitutionTable
{
   // a <code>LinkedHashMap</code> is used to keep insertion order; keyed by OID and column index
   private Map<List<Long>, SubstitutionColumn> columnLookupMap = new LinkedHashMap<List<Long>, SubstitutionColumn>();
   /**
    * Passed on to LargeStringResolver. It stays null when the no-argument constructor is used.
    */
   private String filterDataType;

   public StringDataSubstitutionTable()
   {
   }
   
   public StringDataSubstitutionTable(String filterDataType) {
      this.filterDataType = filterDataType;
   }

   /**
    * Adds a value at index (resultSetRowIndex, columnIndex) to the substitution table
    * for the OID objectOid.
    *
    * @param resultSetRowIndex Row index of the result set
    * @param columnIndex Column index of the result set
    * @param objectOid OID to be resolved
    */
   public void addColumn(int resultSetRowIndex, int columnIndex, long objectOid)
   {
      List<Long> key = Arrays.asList(objectOid, (long) columnIndex);
      SubstitutionColumn substitutionColumn = columnLookupMap.get(key);

      if (substitutionColumn == null)
      {
         substitutionColumn = new SubstitutionColumn(resultSetRowIndex, columnIndex,
               objectOid);
         columnLookupMap.put(key, substitutionColumn);
      }
      else
      {
         substitutionColumn.addRowIndex(resultSetRowIndex);
      }
   }

   /**
    * The first column added for the OID given as a string.
    */
   protected SubstitutionColumn getColumn(String key)
   {
      for (SubstitutionColumn column : getAllColumns())
      {
         if (column.getOid() == Long.parseLong(key))
         {
            return column;
         }
      }
      return null;
   }

   /**
    * A live view of the map values, in the order the OIDs and columns were first added.
    */
   protected Collection<SubstitutionColumn> getAllColumns()
   {
      return columnLookupMap.values();
   }

   /**
    * 
    * @return true if the table contains no columns, false otherwise. 
    */
   public boolean isEmpty()
   {
      return columnLookupMap.isEmpty();
   }
   
   /**
    * Removes all columns from substitution table.
    */
   public void clear()
   {
      columnLookupMap.clear();
   }   
   
   /**
    * Iterates over all columns in the substitution table, resolves the OIDs and inserts
    * the resolved values into the results array.
    * 
    * @param results The results array where resolved values shoud be inserted. 
    * NOT NULL.
    * @param connection The connection used to resolve the OIDs
    * @param parameters Not used.
    * 
    * @return The results array with the resolved values inserted.
    * 
    * @throws SQLException
    */
   public Object[][] substitute(Object[][] results, Connection connection, String schemaName, Object[] parameters)
         throws SQLException
   {
      if (isEmpty())
      {
         return results;
      }

      Set<Long> objectOidsToResolve = getObjectOidsToResolve();

      LargeStringResolver resolver = new LargeStringResolver(objectOidsToResolve, filterDataType);
      Map<Long, String> resolvedStrings = resolver.resolve(connection, schemaName);

      for (SubstitutionColumn column : getAllColumns())
      {
         int columnIndex = column.getColumnIndex();
         
         Long objectOid = column.getOid();
         String resolvedValue = resolvedStrings.get(objectOid);
         // all affected rows
         Set<Integer> rowIndices = column.getRowIndices();
         
         for (Integer rowIndex : rowIndices)
         {
            results = substitute(results, rowIndex.intValue(), columnIndex , resolvedValue);
         }
      }
      
      return results;
   }

   /**
    * 
    * @param rowIndex e.g. resultSet row index
    * @param columnIndex e.g. result set column index
    */
   protected Object[][] substitute(Object[][] results, int rowIndex, int columnIndex,
         String resolvedValue)
   {
      results[rowIndex][columnIndex] = resolvedValue;
      return results;
   }

   /**
    * Helper class to store an OID and its substitution column (index) and row (index) in
    * the result set.
    */
   private class SubstitutionColumn
   {
      private int columnIndex;
      /**
       * A LinkedHashSet keeps rows in insertion order and ignores duplicate row indices.
       */
      private Set<Integer> rowIndices = new LinkedHashSet<Integer>();
      private long oid;

      public SubstitutionColumn(int rowIndex, int columnIndex, long oid)
      {
         this.columnIndex = columnIndex;
         this.oid = oid;
         rowIndices.add(rowIndex);
      }

      public void addRowIndex(int rowIndex)
      {
         this.rowIndices.add(rowIndex);
      }

      public int getColumnIndex()
      {
         return columnIndex;
      }

      public Set<Integer> getRowIndices()
      {
         return rowIndices;
      }

      public long getOid()
      {
         return oid;
      }
   }
   
   /**
    * Order does not matter here, because resolved values are looked up by OID.
    */
   private Set<Long> getObjectOidsToResolve()
   {
      Set<Long> oids = new HashSet<Long>();
      
      for (SubstitutionColumn column : getAllColumns())
      {
         oids.add(column.getOid());
      }
      
      return oids;
   }
}
