/*
 * Decides row by row whether the caller may read activity instance data in a report, and widens
 * the report SQL so each row carries what that check needs. prepare must run before isAuthorized.
 * It builds the ReadActivityInstanceDataStructure that isAuthorized later reads from and merges
 * its columns into the query. It also outer-joins data values for every prefetch column that has
 * data infos. isAuthorized hands each row to the predicate, copies six activity values into the
 * shared AuthorizationContext and returns the permission result of Authorization2.
 */
package org.eclipse.stardust.reporting.common.beans.security;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.DataInfo;
import org.eclipse.stardust.reporting.common.DataPrefetchColumn;
import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.IDataPrefetchColumn;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.sql.CompareOperator;
import org.eclipse.stardust.reporting.common.utils.sql.ConditionAwareSqlExpression;
import org.eclipse.stardust.reporting.common.utils.sql.OuterJoinExpression;
import org.eclipse.stardust.reporting.common.utils.sql.SqlStructure;

public class AuthorizationManager
{
   /**
    * isAuthorized overwrites this context's activity data for every row, so its state always
    * reflects the last row checked.
    */
   private final AuthorizationContext authorizationContext;
   private final AbstractAuthorization2Predicate authorizationPredicate;

   private List<IDataPrefetchColumn> dataPrefetchColumns = new ArrayList<IDataPrefetchColumn>();
   /**
    * Stays null until prepare runs, and isAuthorized dereferences it, so calling isAuthorized
    * first throws a NullPointerException.
    */
   private ReadActivityInstanceDataStructure readActivityInstanceDataStructure;

   public AuthorizationManager(AuthorizationContext authorizationContext,
         AbstractAuthorization2Predicate authorizationPredicate)
   {
      this.authorizationContext = authorizationContext;
      this.authorizationPredicate = authorizationPredicate;
   }

   public List<IDataPrefetchColumn> getDataPrefetchColumns()
   {
      return dataPrefetchColumns;
   }

   public void setDataPrefetchColumns(List<IDataPrefetchColumn> dataPrefetchColumns)
   {
      this.dataPrefetchColumns = dataPrefetchColumns;
   }

   /**
    * The row must come from a query extended by prepare, because the six values are read through
    * columns that prepare added. The boolean returned by accept is discarded, and only
    * hasPermission decides the result.
    */
   public boolean isAuthorized(ResultSet rs) throws SQLException
   {
      authorizationPredicate.accept(rs);
      long scopeProcessInstanceOid = readActivityInstanceDataStructure.getScopeProcessInstanceOid(rs);
      long activityOid = readActivityInstanceDataStructure.getActivityOid(rs);
      long modelOid = readActivityInstanceDataStructure.getModelOid(rs);
      long currentPerformer = readActivityInstanceDataStructure.getCurrentPerformer(rs);
      long currentUserPerformer = readActivityInstanceDataStructure.getCurrentUserPerformer(rs);
      long currentDepartment = readActivityInstanceDataStructure.getCurrentDepartment(rs);
      // The scope process instance, rather than the row's own process instance, is what gets
      // passed as the process context here.
      authorizationContext.setActivityDataWithScopePi(scopeProcessInstanceOid, activityOid, modelOid, currentPerformer, currentUserPerformer, currentDepartment);
      return Authorization2.hasPermission(authorizationContext);
   }

   /**
    * The shared structure is applied first, so the six authorization columns are selected even
    * when no prefetch column adds a join.
    */
   public void prepare(View view, SqlStructure sqlStructure, DbTable processInstanceTable, DbTable activityInstanceTable, Map<IDataColumn, List<DataInfo>> dataInfoMap)
   {
      readActivityInstanceDataStructure = new ReadActivityInstanceDataStructure(processInstanceTable, activityInstanceTable);
      sqlStructure.applyStructure(readActivityInstanceDataStructure);
      // Add columns
      for (IDataPrefetchColumn prefetchColumn : dataPrefetchColumns)
      {
         // A prefetch column whose entry is missing from the map, or whose list is empty, adds
         // neither a join nor select columns.
         List<DataInfo> dataInfos = dataInfoMap.get(prefetchColumn);
         if (dataInfos != null && !dataInfos.isEmpty())
         {
            // Both candidate tables share the prefetch column's alias, so the selected type_key
            // and string_value columns refer to whichever of the two tables is joined below.
            String alias = view.getAliasRegistry().getAlias(prefetchColumn);
            String schemaName = view.getDefaultSchemaName();
            DbTable dataValueTable = new DbTable(schemaName, "data_value",
                  alias);
            DbTable structDataValueTable = new DbTable(schemaName, "structured_data_value", alias);

            DbColumn typeColumn = dataValueTable.getColumn("type_key");
            DbColumn stringValueColumn = dataValueTable.getColumn("string_value");

            DbColumn dataColumn = dataValueTable.getColumn("data");
            DbColumn xpathColumn = structDataValueTable.getColumn("xpath");

            DbColumn dataValueProcessInstanceColumn = dataValueTable
                  .getColumn("processInstance");
           
            // The join links the data value's processInstance to the scope process instance of the
            // row, so data is read from the scope instance.
            DbColumn scopedProcessInstanceColumn = processInstanceTable
                  .getColumn("scopeProcessInstance");
           
            // DataPrefetchColumn joins data_value on its data column using data oids; any other
            // prefetch column joins structured_data_value on xpath using xpath oids.
            boolean simpleDataPrefetchColumn = prefetchColumn instanceof DataPrefetchColumn;
            
            ConditionAwareSqlExpression dataValueJoinExpression = null;
            if (simpleDataPrefetchColumn)
            {
               dataValueJoinExpression = new OuterJoinExpression(dataValueTable);
            }
            else
            {
               dataValueJoinExpression = new OuterJoinExpression(structDataValueTable);
            }
            dataValueJoinExpression.AND(dataValueProcessInstanceColumn, CompareOperator.EQUALS,
                  scopedProcessInstanceColumn);

            // The first data info is ANDed onto the join condition and later ones are ORed. For
            // oids 10, 20 and 30 this gives processInstance = scope AND data = 10 OR data = 20 OR
            // data = 30. How these terms are grouped is decided by ConditionAwareSqlExpression.
            int count = 0;
            for (DataInfo dataInfo : dataInfos)
            {
               count++;
               DbColumn dataJoinColumn;
               Object dataCriteria;
               if (simpleDataPrefetchColumn)
               {
                  dataJoinColumn = dataColumn;
                  dataCriteria = dataInfo.getDataOid();
               }
               else
               {
                  dataJoinColumn = xpathColumn;
                  dataCriteria = dataInfo.getXPathOid();
               }
               if (count == 1)
               {
                  dataValueJoinExpression.AND(dataJoinColumn, CompareOperator.EQUALS,
                        dataCriteria);
               }
               else
               {
                  dataValueJoinExpression.OR(dataJoinColumn, CompareOperator.EQUALS,
                        dataCriteria);
               }
            }
            // Each joined prefetch column adds exactly two select columns, and the factory's
            // selection extension also counts two per prefetch column.
            sqlStructure.addSelectColumn(typeColumn);
            sqlStructure.addSelectColumn(stringValueColumn);
            sqlStructure.addExpressions(dataValueJoinExpression);
         }

      }
   }

}
