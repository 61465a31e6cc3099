/*
 * Group column that reads its value from a result set through a DbColumn attached with setDbColumn
 * after construction. getValue requires that column and converts by the group column's type, while
 * the long and string getters return 0 and null when none is attached.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;

public class DbAwareGroupColumn extends GroupColumn
{
   private DbColumn dbColumn;

   public DbAwareGroupColumn(View report, String name, String label, Class type)
   {
      super(report, name, label, type, true, null, null);
   }

   public DbColumn getDbColumn()
   {
      return dbColumn;
   }

   public void setDbColumn(DbColumn dbColumn)
   {
      this.dbColumn = dbColumn;
   }

   /**
    * Fails the assertion if setDbColumn was never called; otherwise the value at the column's
    * result set index is converted to this column's type.
    */
   public Object getValue(ResultSet rs) throws SQLException
   {
      Assert.isNotNull(dbColumn, "dbColumn property must no be null"); //$NON-NLS-1$
      Class type = getType();
      int rsIndex = dbColumn.getRsIndex();
      return SqlUtils.getColumnValue(type, rs, rsIndex);
   }

   /**
    * Returns 0 without an attached column instead of failing as getValue does.
    */
   public long getLongValue(ResultSet rs) throws SQLException
   {
      long value = 0;
      if(dbColumn != null)
      {
         value = dbColumn.getLongValue(rs);
      }
      return value;
   }

   /**
    * Returns null without an attached column; otherwise the DbColumn does the read and
    * localization.
    */
   public String getStringValue(Localizer localizer, ResultSet rs) throws SQLException
   {
      String value = null;
      if( dbColumn != null)
      {
         value = dbColumn.getStringValue(localizer, rs);   
      }
      return value;
   }

}
