package org.eclipse.stardust.reporting.common.metadata.columns;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.stardust.reporting.common.utils.Localizer;

/**
 * The description of the model that the oid column of the row names. The audit trail keeps no
 * description, so it is not selected: the text comes from the loaded models.
 */
public class ModelDescriptionColumn extends DbColumn
{
   private final DbColumn oidColumn;

   public ModelDescriptionColumn(DbColumn oidColumn)
   {
      super("description"); //$NON-NLS-1$
      this.oidColumn = oidColumn;
   }

   public String getStringValue(Localizer localizer, ResultSet rs) throws SQLException
   {
      return localizer.localizeModelDescription(oidColumn.getLongValue(rs), null);
   }
}
