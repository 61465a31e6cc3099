package org.eclipse.stardust.reporting.common.metadata.columns;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.stardust.reporting.common.utils.Localizer;

/**
 * The model's name column, localized for the model that the oid column of the same row names.
 */
public class ModelNameColumn extends DbColumn
{
   private final DbColumn oidColumn;

   public ModelNameColumn(DbColumn oidColumn, String tableAlias)
   {
      super("name", tableAlias); //$NON-NLS-1$
      this.oidColumn = oidColumn;
   }

   public String getStringValue(Localizer localizer, ResultSet rs) throws SQLException
   {
      return localizer.localizeModelName(oidColumn.getLongValue(rs), rs.getString(getRsIndex()));
   }
}
