package org.eclipse.stardust.reporting.common;

import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * A structured data leaf that the engine's authorization prefetches; like a
 * {@link DataPrefetchColumn} it selects only the type key and string value and has no value
 * filter.
 */
public class StructDataPrefetchColumn extends StructDataColumn implements IDataPrefetchColumn
{
   public StructDataPrefetchColumn(View view, String name, String label, Class type, String xpath)
   {
      super(view, name, label, type, xpath);
   }

   public String getSelectFragment()
   {
      String alias = getAlias();
      return DbUtils.getColumnList(DbUtils.getCurrentDbDescriptor(), new IDbColumn[] {
            new DbColumn("type_key", alias), new DbColumn("string_value", alias)}); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public String getDataValueFilter(Object[] parameterValues)
   {
      return ""; //$NON-NLS-1$
   }
}
