/*
 * Builds a report with one row per quality assurance code recorded on an activity instance.
 * prepareStructure extends the base query with an outer join to the act_inst_property row named
 * after ActivityInstanceAttributes and selects the model oid and that property's oid. It also
 * stores both columns in fields, which the row helpers read later. executeQuery runs the statement
 * twice. The first pass gathers property oids and resolves their stored strings. The second pass
 * Base64-decodes and deserializes each string and emits a row per code found.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.stardust.common.Base64;
import org.eclipse.stardust.common.Serialization;
import org.eclipse.stardust.engine.api.dto.ActivityInstanceAttributes;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.QualityAssuranceCode;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.LargeStringResolver;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.sql.CompareOperator;
import org.eclipse.stardust.reporting.common.utils.sql.ConditionAwareSqlExpression;
import org.eclipse.stardust.reporting.common.utils.sql.OuterJoinExpression;

public class QualityAssuranceCodeView extends AbstractQualityAssuranceView
{
   private static Logger log = LogUtils.getLogger(QualityAssuranceCodeView.class);

   public static final String REPORT_TYPE = "QualityAssuranceCodesView"; //$NON-NLS-1$

   /**
    * Alias for the joined act_inst_property table, so its columns stay distinct from the base
    * query's tables.
    */
   private static final String AI_PROPERTY_ALIAS = "aip";

   private DbAwareGroupColumn activityInstanceOidColumn;

   private DbAwareGroupColumn qaCodeKeyColumn;

   private DbAwareGroupColumn qaCodeValueColumn;

   private DbAwareGroupColumn qaAssignDateColumn;

   /**
    * The list order fixes each column's index in every output row.
    */
   private List<DbAwareGroupColumn> reportColumns;

   /**
    * Assigned in prepareStructure and read for every result row to localize the code value.
    */
   private DbColumn modelOidColumn;

   /**
    * Oid of the joined property row. A positive value means the activity instance has serialized
    * attributes to resolve.
    */
   private DbColumn aiPropertyOidColumn;

   public QualityAssuranceCodeView()
   {
      super(REPORT_TYPE);
   }

   /**
    * The key and value columns never get a database column, so they are not selected. They are
    * filled in per code in getErrorCodesResults instead.
    */
   @Override
   protected void createDefaultFields()
   {
      reportColumns = new ArrayList<DbAwareGroupColumn>();

      activityInstanceOidColumn = new DbAwareGroupColumn(this, "ActivityInstanceOid", //$NON-NLS-1$
            ReportingCommon_Messages.ActivityInstanceOid, String.class);

      qaCodeKeyColumn = new DbAwareGroupColumn(this, "QualityAssuranceCodeKey", //$NON-NLS-1$
            ReportingCommon_Messages.QualityAssuranceCodeKey, String.class);

      qaCodeValueColumn = new DbAwareGroupColumn(this, "QualityAssuranceCodeValue", //$NON-NLS-1$
            ReportingCommon_Messages.QualityAssuranceCodeValue, String.class);

      qaAssignDateColumn = new DbAwareGroupColumn(this, "AssignDate", //$NON-NLS-1$
            ReportingCommon_Messages.AssignDate, Date.class);

      reportColumns.add(activityInstanceOidColumn);
      reportColumns.add(qaCodeKeyColumn);
      reportColumns.add(qaCodeValueColumn);
      reportColumns.add(qaAssignDateColumn);

      addGroupColumns(reportColumns);
   }

   @Override
   public String getReportType()
   {
      return REPORT_TYPE;
   }

   @Override
   protected QaSqlStructure prepareStructure(Object[] parameters) throws SQLException
   {
      QaSqlStructure s = super.prepareStructure(parameters);

      DbTable activityInstanceTable = s.getFromTable();

      DbTable aiPropertyTable = new DbTable(getDefaultSchemaName(), "act_inst_property", AI_PROPERTY_ALIAS);

      modelOidColumn = s.getModelOidColumn();

      DbColumn aiOidColumn = activityInstanceTable.getColumn("oid");

      aiPropertyOidColumn = aiPropertyTable.getColumn("oid");

      DbColumn aiStartTimeColumn = activityInstanceTable.getColumn("startTime");

      DbColumn aiPropertyObjectOidColumn = aiPropertyTable.getColumn("objectOID");

      DbColumn aiPropertyNameColumn = aiPropertyTable.getColumn("name");

      // An outer join keeps activity instances that have no attributes property. For those rows
      // the property oid comes back empty and no code rows are produced.
      ConditionAwareSqlExpression joinQaStateExpression = new OuterJoinExpression(aiPropertyTable);

      joinQaStateExpression.AND(aiOidColumn, CompareOperator.EQUALS, aiPropertyObjectOidColumn);
      // The property row is identified by the simple class name of ActivityInstanceAttributes.
      joinQaStateExpression.AND(aiPropertyNameColumn, CompareOperator.EQUALS,
            ActivityInstanceAttributes.class.getSimpleName());

      activityInstanceOidColumn.setDbColumn(aiOidColumn);
      qaAssignDateColumn.setDbColumn(aiStartTimeColumn);

      s.addExpressions(joinQaStateExpression);

      // Only columns mapped to a database column are selected. Here that means the activity
      // instance oid and the assign date.
      for (DbAwareGroupColumn reportColumm : reportColumns)
      {
         DbColumn selectedColumn = reportColumm.getDbColumn();
         if (null != selectedColumn)
         {
            s.addSelectColumn(reportColumm.getDbColumn());
         }
      }

      // Selected only for per-row lookups, not shown as report columns.
      s.addSelectColumn(modelOidColumn);
      s.addSelectColumn(aiPropertyOidColumn);

      return s;
   }

   @Override
   public Object[][] executeQuery(List<IModel> allDeployedModels, Connection connection, Object[] parameterValues)
         throws ProcessDatabaseQueryException
   {
      Localizer localizer = new Localizer(allDeployedModels);
      // Stored in the field because getResolvedAiAttributesStrings passes it to the large-string
      // resolver.
      this.connection = connection;
      LogUtils.enterInternal(log, "executeQuery(" + connection + ")");
      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {
         String internalQueryString = getQueryString(allDeployedModels, parameterValues);

         ps = connection.prepareStatement(internalQueryString);
         rs = SqlUtils.performQuery(ps, internalQueryString);

         // This pass reads the cursor to its end only to collect property oids.
         Map<Long, String> resolvedAiAttributesStrings = getResolvedAiAttributesStrings(rs);

         // The query is run again because the first pass consumed the cursor. Resolved strings are
         // then matched to rows by property oid.
         rs = SqlUtils.performQuery(ps, internalQueryString);

         return getErrorCodesResults(localizer, resolvedAiAttributesStrings, rs);
      }
      catch (Exception e)
      {
         log.error(e.getMessage(), e);
         throw new ProcessDatabaseQueryException(e);
      }
      finally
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

         LogUtils.exitInternal(log, "executeQuery(" + connection + ")");
      }
   }

   /**
    * Collects each distinct positive property oid into a set, so duplicates are resolved once. All
    * strings are fetched in a single resolver call, keyed by oid.
    */
   private Map<Long, String> getResolvedAiAttributesStrings(ResultSet resultSet) throws SQLException
   {
      Set<Long> aiAttributesOids = new HashSet<Long>();
      Map<Long, String> resolvedStrings = new HashMap<Long, String>();
      while (resultSet.next())
      {
         Long aiPropertyOid = aiPropertyOidColumn.getLongValue(resultSet);
         if (aiPropertyOid != null && aiPropertyOid > 0)
         {
            aiAttributesOids.add(aiPropertyOid);
         }
      }

      LargeStringResolver resolver = new LargeStringResolver(aiAttributesOids, "act_inst_property");
      resolvedStrings = resolver.resolve(connection, getDefaultSchemaName());
      return resolvedStrings;
   }

   /**
    * One authorized result row can yield zero or more report rows. For example, an instance
    * carrying codes A and B gives two rows that share its oid and assign date but differ in key
    * and value.
    */
   private Object[][] getErrorCodesResults(Localizer localizer, Map<Long, String> resolvedStrings,
         ResultSet resultSet) throws SQLException
   {
      List<Object[]> rows = new ArrayList<Object[]>();
      while (resultSet.next())
      {
         // Rows the authorization manager rejects are skipped before any decoding.
         if ( !authorizationManager.isAuthorized(resultSet))
         {
            continue;
         }
         long modelOid = modelOidColumn.getLongValue(resultSet);
         Set<QualityAssuranceCode> qaCodes = getQaCodes(resolvedStrings, resultSet);
         if (qaCodes != null && !qaCodes.isEmpty())
         {
            for (QualityAssuranceCode code : qaCodes)
            {
               if (null == code)
               {
                  continue;
               }
               String codeKey = code.getCode();
               String description = code.getDescription();
               Object[] row = new Object[reportColumns.size()];
               for (int i = 0; i < reportColumns.size(); i++)
               {
                  DbAwareGroupColumn column = reportColumns.get(i);
                  if (column.equals(qaCodeKeyColumn))
                  {
                     row[i] = codeKey;
                  }
                  else if(column.equals(qaCodeValueColumn))
                  {
                     // The value column is localized from the row's model oid, the code key and
                     // the stored description.
                     String codeValue = localizer.localizeQualityAssuranceCode(modelOid, codeKey, description);
                     row[i] = codeValue;
                  }
                  else
                  {
                     // Columns other than key and value are read from the current result row
                     // through their database column.
                     row[i] = column.getValue(resultSet);
                  }
               }
               rows.add(row);
            }
         }
      }
      return convertRowsToRowSet(rows);
   }

   /**
    * Returns an empty set when the row has no positive property oid.
    */
   private Set<QualityAssuranceCode> getQaCodes(Map<Long, String> resolvedStrings, ResultSet rs)
         throws SQLException
   {
      Set<QualityAssuranceCode> qaCodes = new HashSet<QualityAssuranceCode>();
      Long aiPropertyOid = aiPropertyOidColumn.getLongValue(rs);
      if (aiPropertyOid != null && aiPropertyOid > 0)
      {
         // If the map has no entry, null is passed on. Its getBytes call then fails inside the try
         // below, so an empty set results.
         String aiAttributesAsString = resolvedStrings.get(aiPropertyOid);
         qaCodes = getQaCodes(aiAttributesAsString);
      }
      return qaCodes;
   }

   /**
    * Decodes Base64, then Java-deserializes the bytes. A failure is logged and yields an empty
    * set, as does a missing quality assurance result.
    */
   private Set<QualityAssuranceCode> getQaCodes(String serializedAiAttributes)
   {
      Set<QualityAssuranceCode> qaCodes = new HashSet<QualityAssuranceCode>();
      ActivityInstanceAttributes aiAttributes = null;
      try
      {
         aiAttributes = (ActivityInstanceAttributes) Serialization.deserializeObject(Base64.decode(serializedAiAttributes.getBytes()));
      }
      catch (Exception e)
      {
         log.error("Exception during getting ActivityInstanceAttribute object ", e);
      }
      if (null != aiAttributes && aiAttributes.getQualityAssuranceResult() != null)
      {
         // This set comes straight from the result object, which is why the caller also checks for
         // null.
         qaCodes = aiAttributes.getQualityAssuranceResult().getQualityAssuranceCodes();
      }
      return qaCodes;
   }
}
