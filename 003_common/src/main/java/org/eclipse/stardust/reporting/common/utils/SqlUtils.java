/*
 * Static helpers for the reporting SQL layer. They match report data columns to per-model
 * data-value metadata and build join descriptions, run and close prepared queries with monitoring,
 * and look up configured MQT table names per subquery. They also map SQL type names and result set
 * columns to Java values. getJoinInfo drives the join path: it calls findDataValueInfo for each
 * model and column pair, then findSameParentColumns, which resolves XPaths through getParentXPath.
 * The only shared state is the logger.
 */
package org.eclipse.stardust.reporting.common.utils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.stardust.common.CompareHelper;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.config.Parameters;
import org.eclipse.stardust.engine.api.model.IData;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.struct.ClientXPathMap;
import org.eclipse.stardust.engine.core.struct.StructuredTypeRtUtils;
import org.eclipse.stardust.engine.core.struct.TypedXPath;
import org.eclipse.stardust.reporting.common.Column;
import org.eclipse.stardust.reporting.common.DataInfo;
import org.eclipse.stardust.reporting.common.DataJoinInfo;
import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;
import org.eclipse.stardust.reporting.common.ReportingCommon_Messages;
import org.eclipse.stardust.reporting.common.StructDataColumn;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.cluster.IData2ClusterMapper;
import org.eclipse.stardust.reporting.common.monitoring.Monitoring;
import org.eclipse.stardust.reporting.common.utils.sql.legacy.DataColumnJoinStructure;

public class SqlUtils
{
   /**
    * Shared by closeQuery to log close failures instead of rethrowing them.
    */
   private static Logger log = LogUtils.getLogger(SqlUtils.class);

   /**
    * Returns the first entry, in list order, that matches this model's OID and the column's data
    * id, and whose XPath equals the column's attribute name, compared null-safely. Returns null
    * when the list is null or nothing matches.
    */
   private static DataInfo findDataValueInfo(IModel model, IDataColumn dataColumn,
         List<DataInfo> dataValueInfos)
   {
      if (dataValueInfos != null)
      {
         for (DataInfo info : dataValueInfos)
         {

            // check different data type among models
            if (model.getModelOID() == info.getModelOid()
                  && dataColumn.getDataId().equals(info.getDataId())

            // check different members of structured data
                  && CompareHelper.areEqual(dataColumn.getAttributeName(), info.getXPath()))
            {
               return info;
            }
         }
      }

      return null;
   }

   /**
    * Collects every StructDataColumn in dataColumns whose parent XPath string equals this column's
    * parent, but only when that parent is a list. The column itself qualifies too when it is in
    * the list. Other columns' parents are resolved against their own data in the same model, and
    * their data ids are not compared. A non-list or unresolved parent gives an empty list.
    */
   private static List<StructDataColumn> findSameParentColumns(IModel model,
         StructDataColumn structDataColumn, List<IDataColumn> dataColumns)
   {
      List<StructDataColumn> sameParentColumns = new ArrayList<StructDataColumn>();

      TypedXPath parentXPath = getParentXPath(model, structDataColumn);

      if (parentXPath != null && parentXPath.isList())
      {
         for (IDataColumn dc : dataColumns)
         {
            if (dc instanceof StructDataColumn)
            {
               StructDataColumn sdc = (StructDataColumn) dc;

               TypedXPath sdcParentXPath = getParentXPath(model, sdc);

               if (sdcParentXPath != null
                     && parentXPath.getXPath().equals(sdcParentXPath.getXPath()))
               {
                  sameParentColumns.add(sdc);
               }
            }
         }

         return sameParentColumns;
      }

      return sameParentColumns;
   }

   /**
    * Finds the column's data by id in the model and reads the structured type id from its
    * carnot:engine:dataType attribute. It then indexes all XPaths of that type and looks up the
    * column's XPath. Returns null when the data is absent from the model or the XPath is not part
    * of the type.
    */
   private static TypedXPath getParentXPath(IModel model,
         StructDataColumn structDataColumn)
   {
      String dataId = structDataColumn.getDataId();
      String xPath = structDataColumn.getXpath();
      IData data = model.findData(dataId);
      if (data != null)
      {
         String dataTypeDefinitionId = (String) data
               .getAttribute("carnot:engine:dataType");
         Set<TypedXPath> allXPath = StructuredTypeRtUtils.getAllXPaths(model,
               dataTypeDefinitionId);
         ClientXPathMap xPathMap = new ClientXPathMap(allXPath);
         TypedXPath typedXPath = xPathMap.getXPath(xPath);
         if (typedXPath != null)
         {
            return typedXPath.getParentXPath();
         }
      }
      return null;
   }
   
   /**
    * Creates one DataJoinInfo for each model and column pair that has a matching DataInfo. A
    * column that matches in two models gets two entries, in model order. A column with no match,
    * or with no list in dataValueInfoMap, gets no key at all.
    */
   public static Map<IDataColumn, List<DataJoinInfo>> getJoinInfo(
         List<IModel> allDeployedModels, List<IDataColumn> dataColumns,
         Map<IDataColumn, List<DataInfo>> dataValueInfoMap)
   {
      Map<IDataColumn, List<DataJoinInfo>> joinInfoMap = new HashMap<IDataColumn, List<DataJoinInfo>>();

      for (IModel model : allDeployedModels)
      {
         for (IDataColumn dataColumn : dataColumns)
         {
            List<DataInfo> dataValueInfos = dataValueInfoMap.get(dataColumn);

            DataInfo dataValueInfo = findDataValueInfo(model, dataColumn, dataValueInfos);

            // different data type among models, check if current data and data value has
            // joined before
            if (dataValueInfo != null)
            {
               DataJoinInfo joinInfo = new DataJoinInfo();

               joinInfo.setDataColumn(dataColumn);
               
               joinInfo.setDataValueInfo(dataValueInfo);
               
               // Only structured columns get the list of columns that share their list-typed
               // parent.
               if (dataValueInfo != null && dataColumn instanceof StructDataColumn)
               {
                  StructDataColumn structDataColumn = (StructDataColumn) dataColumn;
                  List<StructDataColumn> sameParentColumns = findSameParentColumns(model,
                        structDataColumn, dataColumns);
                  joinInfo.setSameParentColumns(sameParentColumns);
               }

               if (!joinInfoMap.containsKey(dataColumn))
               {
                  joinInfoMap.put(dataColumn, new ArrayList<DataJoinInfo>());
               }

               List<DataJoinInfo> joinInfoList = joinInfoMap.get(dataColumn);
               
               joinInfoList.add(joinInfo);
            }
         }
      }

      return joinInfoMap;
   }
   
   /**
    * Thin wrapper; note that the constructor takes the mapper first. Any SQLException comes from
    * building the structure.
    */
   public static DataColumnJoinStructure getJoinStructure(List<IDataColumn> dataColumns,
         IData2ClusterMapper dataMapper) throws SQLException
   {
      return new DataColumnJoinStructure(dataMapper, dataColumns);
   }   
   
   /**
    * sqlString is used only for tracing, so the statement must already carry its SQL and bound
    * parameters.
    */
   public static ResultSet performQuery(PreparedStatement stmt, String sqlString)
   throws SQLException
   {
         // monitoring
         Monitoring.traceSql(sqlString);
         long tStart = System.currentTimeMillis();
         try
         {
            return stmt.executeQuery(); 
         }
         finally
         {
            // Runs in finally, so slow-query tracing also covers executions that throw. The result
            // set is returned open and must be released, for example via closeQuery.
            Monitoring.traceSlowSql(tStart, System.currentTimeMillis(), sqlString);
         }
   }     
   
   /**
    * Closes the result set before its statement. Each close is caught and logged on its own, so a
    * failure on the first still lets the second run. Null arguments are skipped.
    */
   public static void closeQuery(PreparedStatement ps, ResultSet rs)
   {
      if (rs != null)
      {
         try
         {
            rs.close();
         }
         catch (SQLException e)
         {
            log.error(e);
         }
      }

      if (ps != null)
      {
         try
         {
            ps.close();
         }
         catch (SQLException e)
         {
            log.error(e);
         }
      }   
   }
   
   /**
    * Prefix of the configuration key: for example, subquery id StartingProcDef is looked up under
    * CARNOT.Reporting.MQT.SubQueryId.StartingProcDef.
    */
   public static final String PREFIX_SUBQUERY_ID = "CARNOT.Reporting.MQT.SubQueryId."; //$NON-NLS-1$
   public final static String STARTING_PROC_DEF_SUBQUERY_ID = "StartingProcDef"; //$NON-NLS-1$
   public final static String SUB_PI_ACTIVE_TIME_SUBQUERY_ID = "SubPiActiveTime"; //$NON-NLS-1$
   public final static String PI_ACTIVE_TIME_SUBQUERY_ID = "PiActiveTime"; //$NON-NLS-1$
   
   /**
    * Tries to look up the MQT for the given subquery. It looks up the MQT in the
    * parameters using the property <code>CARNOT.Reporting.MQT.SubQueryId.<subQueryId></code>,
    * where <code><subQueryId></code> is the argument subQueryId. If no MQT can be found, an empty string is returned.
    * An MQT name without a schema qualifier is qualified by the given view.
    * 
    * @param view The view this Operation is connected to.
    * @param subQueryId The id of the subquery to obtain the MQT.
    * @return The MQT associated with the subquery or an empty string if no MQT could be found.
    */
   public static String getMqtForSubQuery(View view, String subQueryId)
   {
      if (view == null)
      {
         throw new IllegalArgumentException(ReportingCommon_Messages.ExceptionArgumentViewIsNotAllowedToBeNull);
      }
      if (StringUtils.isEmpty(subQueryId))
      {
         throw new IllegalArgumentException(ReportingCommon_Messages.ExceptionArgumentSubQueryIdIsNotAllowdToBeEmpty); //$NON-NLS-1$
      }
      String mqtName = Parameters.instance().getString(PREFIX_SUBQUERY_ID + subQueryId, ""); //$NON-NLS-1$
      // A name without a dot, such as MY_MQT, is qualified by the view. A name that already
      // contains a dot, such as S.MY_MQT, is returned unchanged, and so is the empty default.
      if (!StringUtils.isEmpty(mqtName) && -1 == mqtName.indexOf("."))
      {
         mqtName = view.getQualifiedTableName(mqtName);
      }
      return mqtName;
   }   
   
   /**
    * Wraps the value in single quotes, so abc becomes 'abc'. Null or empty input returns null
    * rather than a quoted empty string. The value is inserted exactly as given.
    */
   public static String quoteParameter(String parameter)
   {
	   String result = null;

	   if(StringUtils.isNotEmpty(parameter))
	   {
		   StringBuffer paramBuffer = new StringBuffer();
		   paramBuffer.append("'");
		   paramBuffer.append(parameter);
		   paramBuffer.append("'");
		   result = paramBuffer.toString();
	   }

	   return result;
   }   
   
   /**
    * Matches the type name by case-insensitive prefix, so VARCHAR(40) maps to String and
    * DECIMAL(10,2) to BigDecimal. Null or any other name, such as INTEGER, falls back to Long.
    * Cardinality and precision do not influence the result.
    */
   public static Class getJavaTypeFromSQLType(String sqlType, int cardinality, int precision)
   {
	   if(sqlType == null)
	   {
		   return Long.class;
	   }
	   
	   if(sqlType.toLowerCase().startsWith("varchar"))
	   {
		   return String.class;
	   }
	   
	   if(sqlType.toLowerCase().startsWith("timestamp"))
	   {
		   return Timestamp.class;
	   }
	   
	   if(sqlType.toLowerCase().startsWith("decimal"))
	   {
		   return BigDecimal.class;
	   }
	   
	   return Long.class;
   }
   
   public static Object getColumnValue(Column column, ResultSet resultSet, int resultSetIndex)
         throws SQLException
   {
   	// Delegates using the column's declared Java type.
   	return getColumnValue(column.getType(), resultSet, resultSetIndex);
   }   
   
   public static Object getColumnValue(Class javaType, ResultSet resultSet, int resultSetIndex)
   throws SQLException
	{
		Object o = null;

		// Date and Timestamp are built from a long read, so the column must hold epoch
		// milliseconds rather than a native SQL date value.
		if(javaType == Date.class)
		{
			o = new Date(resultSet.getLong(resultSetIndex));
		}
		else if(javaType == Long.class)
		{
			// For Long and Integer, SQL NULL reads as 0 under JDBC rules, whereas the BigDecimal
			// and String branches yield null. Types matched by no branch fall through to
			// getObject.
			o = new Long(resultSet.getLong(resultSetIndex));
		}
		else if(javaType == Integer.class)
		{
			o = new Integer(resultSet.getInt(resultSetIndex));
		}
		else if(javaType == BigDecimal.class)
		{
			o = resultSet.getBigDecimal(resultSetIndex);
		}
		else if(javaType == String.class)
		{
			o = resultSet.getString(resultSetIndex);
		}
		else if(javaType == Timestamp.class)
      {
         o = new Timestamp(resultSet.getLong(resultSetIndex));		   
		}
		else
		{
			// TODO return default value
			o = resultSet.getObject(resultSetIndex);
		}
		
		return o;
	}   
}
