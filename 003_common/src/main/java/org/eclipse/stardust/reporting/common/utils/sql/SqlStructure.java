package org.eclipse.stardust.reporting.common.utils.sql;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.reporting.common.PartitionInfo;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;

/**
 * A select statement built from parts: the selected columns, the table it reads, joins, where
 * conditions and sort columns, each kind kept in the order added. With a partition, the rows of
 * the table are those of the partition's models. toString() gives the SQL and each selected
 * column its result set position.
 */
public class SqlStructure
{
   private final PartitionInfo partitionInfo;

   private final String schemaName;

   private DbTable fromTable;

   private final List<DbColumn> selectColumns = new ArrayList<DbColumn>();

   private final List<ConditionAwareSqlExpression> joins = new ArrayList<ConditionAwareSqlExpression>();

   private final List<WhereExpression> wheres = new ArrayList<WhereExpression>();

   private final List<SortExpression> sorts = new ArrayList<SortExpression>();

   /**
    * @param partitionInfo the partition whose models the rows belong to, or null for no restriction
    * @param schemaName the schema of the model table
    */
   public SqlStructure(PartitionInfo partitionInfo, String schemaName)
   {
      this.partitionInfo = partitionInfo;
      this.schemaName = schemaName;
   }

   public DbTable getFromTable()
   {
      return fromTable;
   }

   public void setFromTable(DbTable fromTable)
   {
      this.fromTable = fromTable;
   }

   public void addSelectColumn(DbColumn column)
   {
      selectColumns.add(column);
   }

   /**
    * Where expressions go to the where clause, the others are joins.
    */
   public void addExpressions(ConditionAwareSqlExpression... expressions)
   {
      for (ConditionAwareSqlExpression expression : expressions)
      {
         if (expression instanceof WhereExpression)
         {
            wheres.add((WhereExpression) expression);
         }
         else
         {
            joins.add(expression);
         }
      }
   }

   public void addExpressions(SortExpression... expressions)
   {
      for (SortExpression expression : expressions)
      {
         sorts.add(expression);
      }
   }

   /**
    * Adds the columns and expressions of the other structure after the own ones.
    */
   public void applyStructure(SqlStructure structure)
   {
      selectColumns.addAll(structure.selectColumns);
      joins.addAll(structure.joins);
      wheres.addAll(structure.wheres);
      sorts.addAll(structure.sorts);
   }

   public String toString()
   {
      DbUtils.indexColumns(selectColumns);
      StringBuffer sql = new StringBuffer("select ").append(DbUtils.getColumnList(selectColumns)) //$NON-NLS-1$
            .append(" from ").append(fromTable.getQualifiedNameWithAlias()); //$NON-NLS-1$
      if (partitionInfo != null)
      {
         DbTable modelTable = new DbTable(schemaName, "model", "m"); //$NON-NLS-1$ //$NON-NLS-2$
         InnerJoinExpression modelJoin = DbUtils.getInnerJoin(modelTable,
               fromTable.getColumn("model"), modelTable.getColumn("oid")); //$NON-NLS-1$ //$NON-NLS-2$
         modelJoin.AND(modelTable.getColumn(DbUtils.getCurrentDbDescriptor().quoteIdentifier(
               "partition")), CompareOperator.EQUALS, partitionInfo.getPartitionOid()); //$NON-NLS-1$
         sql.append(modelJoin);
      }
      for (ConditionAwareSqlExpression join : joins)
      {
         sql.append(join);
      }
      String separator = " where "; //$NON-NLS-1$
      for (WhereExpression where : wheres)
      {
         if (where.toString().length() > 0)
         {
            sql.append(separator).append(where);
            separator = " and "; //$NON-NLS-1$
         }
      }
      separator = " order by "; //$NON-NLS-1$
      for (SortExpression sort : sorts)
      {
         sql.append(separator).append(sort);
         separator = ", "; //$NON-NLS-1$
      }
      return sql.toString();
   }
}
