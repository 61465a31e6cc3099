/*
 * Report view listing the process interfaces implemented by the deployed model whose OID is given
 * as the ModelOID parameter. executeQuery first runs a ModelProviderView query to map each model
 * ID to its name and OID, then finds the report's model. For each implemented interface it reads
 * the namespace as a model ID and the local part as a process ID, and emits one row. Rows hold a
 * display name, the providing model's ID and its OID, in the order of the three columns created by
 * createDefaultFields.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.stardust.common.error.PublicException;
import org.eclipse.stardust.common.log.LogUtils;
import org.eclipse.stardust.common.log.Logger;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;

public class ConsumedProcessInterfacesView extends View
{
   public static final String MODEL_VIEW_REPORT_TYPE = "ConsumedProcessInterfacesView"; //$NON-NLS-1$

   private static Logger log = LogUtils.getLogger(ConsumedProcessInterfacesView.class);

   public ConsumedProcessInterfacesView()
   {
      super(MODEL_VIEW_REPORT_TYPE);

      // Declared as the first parameter, which is why getModelOidParameter reads index 0 of the
      // parameter values.
      addParameter("ModelOID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null); //$NON-NLS-1$
   }

   protected void createDefaultFields()
   {
      // Column order must match the row layout built in executeQuery: index 0 name, 1 ID, 2 OID.
      addGroupColumn(new GroupColumn(this, "Name", ReportingCommon_Messages.ColumnName, String.class)); //$NON-NLS-1$
      addGroupColumn(new GroupColumn(this, "ID", ReportingCommon_Messages.ColumnId, String.class)); //$NON-NLS-1$
      addGroupColumn(new GroupColumn(this, "OID", ReportingCommon_Messages.ColumnOid, String.class)); //$NON-NLS-1$
   }

   protected String getModelOidParameter(Object[] parameterValues)
   {
      return (String) parameterValues[0];
   }

   public String getReportType()
   {
      return MODEL_VIEW_REPORT_TYPE;
   }

   /**
    * Uses the same schema and partition as this view so the provider query reads the same tables.
    * A later row with a model ID already seen replaces the earlier entry. Any failure is logged
    * and rethrown as PublicException, and the statement and result set are closed in either case.
    */
   private Map<String, SimpleModelInfo> getUsedModels(List<IModel> allDeployedModels,
         Localizer localizer, Object[] parameterValues, Connection connection)
   {
      Map<String, SimpleModelInfo> usedModels = new HashMap<String, SimpleModelInfo>();
      PreparedStatement ps = null;
      ResultSet rs = null;

      try
      {
         ModelProviderView providerView = new ModelProviderView();
         providerView.setDefaultSchemaName(getDefaultSchemaName());
         providerView.setPartitionInfo(getPartitionInfo());

         String providerSql = providerView.getQueryString(allDeployedModels, parameterValues);
         ps = connection.prepareStatement(providerSql);
         rs = SqlUtils.performQuery(ps, providerSql);

         while (rs.next())
         {
            String modelId = providerView.getIdColumn().getStringValue(localizer, rs);
            String modelName = providerView.getNameColumn().getStringValue(localizer, rs);
            Long modelOid = providerView.getOidColumn().getLongValue(rs);

            SimpleModelInfo info = new SimpleModelInfo(modelName, modelOid);
            usedModels.put(modelId, info);
         }
      }
      catch (Exception e)
      {
         log.error(e.getMessage(), e);
         throw new PublicException(e);
      }
      finally
      {
         SqlUtils.closeQuery(ps, rs);
      }

      return usedModels;
   }

   public Object[][] executeQuery(List<IModel> allDeployedModels, Connection connection,
         Object[] parameterValues) throws ProcessDatabaseQueryException
   {
      Localizer localizer = new Localizer(allDeployedModels);

      Map<String, SimpleModelInfo> usedModels = getUsedModels(allDeployedModels,
            localizer, parameterValues, connection);

      // The OID arrives as a string parameter and is converted before the model lookup; if no
      // deployed model has that OID, the result has no rows.
      String modelOIDParam = getModelOidParameter(parameterValues);
      long reportModelOID = ViewUtils.converToLong(modelOIDParam);

      IModel model = findModelByOID(allDeployedModels, reportModelOID);

      List<Object[]> rows = new ArrayList<Object[]>();
      if (model != null)
      {
         Set<QName> processInterfaces = model.getImplementedInterfaces();
         for (QName processInterface : processInterfaces)
         {
            // The namespace URI of the interface name is the key into usedModels, so it has to
            // match a model ID returned by the provider query.
            String piModelId = processInterface.getNamespaceURI();

            SimpleModelInfo info = usedModels.get(piModelId);
            long piModelOid = info.getOid();
            String piModelName = info.getName();

            String piId = processInterface.getLocalPart();
            // The process ID is passed both as the key and as the final argument of
            // localizeProcessName.
            String piName = localizer.localizeProcessName(piModelOid, piId, piId);

            Object[] row = new Object[3];
            // For a model named Orders and a process named Approve this gives Orders (Approve).
            row[0] = piModelName + " (" + piName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            row[1] = piModelId;
            row[2] = piModelOid;

            rows.add(row);
         }
      }

      return convertRowsToRowSet(rows);
   }

   /**
    * Name and OID of one model as read by getUsedModels.
    */
   private class SimpleModelInfo
   {
      private String name;
      private long oid;

      public SimpleModelInfo(String name, long oid)
      {
         this.name = name;
         this.oid = oid;
      }

      public String getName()
      {
         return name;
      }

      public long getOid()
      {
         return oid;
      }

   }
}
