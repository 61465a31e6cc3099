package org.eclipse.stardust.reporting.common.metadata.columns;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.reporting.common.utils.Localizer;

/**
 * A database column "qualifier.name" of a type, read back from the result set position that a
 * query gives it. The three-string form names a table: schema, table and the table's alias.
 */
public class DbColumn implements IDbColumn
{
   private final String name;

   private final String qualifier;

   private final String alias;

   private final Class type;

   private int rsIndex;

   public DbColumn(String name)
   {
      this(name, null, null, String.class);
   }

   public DbColumn(String name, String tableAlias)
   {
      this(name, tableAlias, null, String.class);
   }

   public DbColumn(String name, String tableAlias, Class type)
   {
      this(name, tableAlias, null, type);
   }

   public DbColumn(String tableName, String schema, String alias)
   {
      this(tableName, schema, alias, String.class);
   }

   private DbColumn(String name, String qualifier, String alias, Class type)
   {
      this.name = name;
      this.qualifier = qualifier;
      this.alias = alias;
      this.type = type;
   }

   public String getAlias()
   {
      return alias;
   }

   public String getQualifiedName()
   {
      return StringUtils.isEmpty(qualifier) ? name : qualifier + "." + name; //$NON-NLS-1$
   }

   /**
    * The qualified name followed by the own alias, if any, e.g. "schema.model m".
    */
   public String getQualifiedNameWithAlias()
   {
      return StringUtils.isEmpty(alias) ? getQualifiedName() : getQualifiedName() + " " + alias; //$NON-NLS-1$
   }

   public int getRsIndex()
   {
      return rsIndex;
   }

   public void setRsIndex(int rsIndex)
   {
      this.rsIndex = rsIndex;
   }

   /**
    * 0 for SQL NULL.
    */
   public long getLongValue(ResultSet rs) throws SQLException
   {
      return rs.getLong(rsIndex);
   }

   /**
    * The value as text: booleans localized, dates (stored as epoch milliseconds) as timestamps.
    */
   public String getStringValue(Localizer localizer, ResultSet rs) throws SQLException
   {
      if (Boolean.class.equals(type))
      {
         return Localizer.localizeBoolean(rs.getBoolean(rsIndex));
      }
      if (Date.class.isAssignableFrom(type))
      {
         return new Timestamp(rs.getLong(rsIndex)).toString();
      }
      return rs.getString(rsIndex);
   }

   public String toString()
   {
      return getQualifiedName();
   }
}
