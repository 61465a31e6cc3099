/*
 * A no-op authorization manager, returned when authorization does not apply. It accepts every row,
 * adds nothing to the SQL, reports an empty prefetch list and drops whatever the setter receives.
 */
package org.eclipse.stardust.reporting.common.beans.security;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.reporting.common.DataInfo;
import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.IDataPrefetchColumn;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.sql.SqlStructure;

public class DummyAuthorizationManager extends AuthorizationManager
{

   public DummyAuthorizationManager()
   {
      // The null context and predicate are never read, because isAuthorized and prepare, the only
      // methods that use them, are overridden.
      super(null, null);
   }

   @Override
   public List<IDataPrefetchColumn> getDataPrefetchColumns()
   {
      // Returns a fresh empty list on each call, so anything a caller adds to it has no effect.
      return new ArrayList<IDataPrefetchColumn>();
   }

   @Override
   public void setDataPrefetchColumns(List<IDataPrefetchColumn> dataPrefetchColumns)
   {      
   }

   @Override
   public boolean isAuthorized(ResultSet rs) throws SQLException
   {
      return true;
   }

   @Override
   public void prepare(View view, SqlStructure sqlStructure, DbTable processInstanceTable, DbTable activityInstanceTable, Map<IDataColumn, List<DataInfo>> dataInfoMap)
   {            
   }

}
