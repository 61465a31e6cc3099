package org.eclipse.stardust.reporting.common.utils.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;

/**
 * Pieces of SQL text.
 */
public class DbUtils
{
   private static final DBDescriptor STANDARD_DB_DESCRIPTOR = new DBDescriptor("\""); //$NON-NLS-1$

   /**
    * The descriptor of standard SQL, which quotes identifiers with double quotes.
    */
   public static DBDescriptor getCurrentDbDescriptor()
   {
      return STANDARD_DB_DESCRIPTOR;
   }

   public static DBDescriptor getDbDescriptor(Connection connection) throws SQLException
   {
      return new DBDescriptor(connection.getMetaData().getIdentifierQuoteString());
   }

   /**
    * The qualified names, comma separated.
    */
   public static String getColumnList(DBDescriptor dbDescriptor, IDbColumn[] columns)
   {
      return getColumnList(dbDescriptor, columns, ", "); //$NON-NLS-1$
   }

   public static String getColumnList(DBDescriptor dbDescriptor, IDbColumn[] columns,
         String separator)
   {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < columns.length; i++)
      {
         if (i > 0)
         {
            buffer.append(separator);
         }
         buffer.append(columns[i].getQualifiedName());
      }
      return buffer.toString();
   }

   public static String getColumnList(List<DbColumn> columns)
   {
      return getColumnList(null, columns.toArray(new IDbColumn[columns.size()]));
   }

   /**
    * Gives each column the result set position of its place in the list.
    */
   public static void indexColumns(List<DbColumn> columns)
   {
      for (int i = 0; i < columns.size(); i++)
      {
         columns.get(i).setRsIndex(i + 1);
      }
   }

   /**
    * " on (a and b ...)"
    */
   public static String getAndOnFragment(String... conditions)
   {
      StringBuffer buffer = new StringBuffer();
      for (String condition : conditions)
      {
         buffer.append(buffer.length() == 0 ? "" : " and ").append(condition); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return getOnFragment(buffer.toString());
   }

   public static String getOnFragment(String condition)
   {
      return " on (" + condition + ")"; //$NON-NLS-1$ //$NON-NLS-2$
   }

   public static InnerJoinExpression getInnerJoin(DbTable table, DbColumn column,
         DbColumn otherColumn)
   {
      InnerJoinExpression join = new InnerJoinExpression(table);
      join.AND(column, CompareOperator.EQUALS, otherColumn);
      return join;
   }

   public static OuterJoinExpression getOuterJoin(DbTable table, DbColumn column,
         DbColumn otherColumn)
   {
      OuterJoinExpression join = new OuterJoinExpression(table);
      join.AND(column, CompareOperator.EQUALS, otherColumn);
      return join;
   }

   /**
    * "column operator value": a DbColumn value as its qualified name, a number as it is, any other
    * value as a quoted text literal.
    */
   public static String buildPredicate(DbColumn column, CompareOperator operator, Object value)
   {
      String sqlValue;
      if (value instanceof DbColumn || value instanceof Number)
      {
         sqlValue = value.toString();
      }
      else
      {
         sqlValue = "'" + String.valueOf(value).replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      }
      return column + " " + operator + " " + sqlValue; //$NON-NLS-1$ //$NON-NLS-2$
   }

   private DbUtils()
   {
   }
}
