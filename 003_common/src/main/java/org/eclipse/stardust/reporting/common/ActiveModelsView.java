/*
 * Lists the currently active deployed models without running SQL. executeQuery keeps those models
 * that ModelUtils.findActiveModels returns and turns each into a row whose five cells follow the
 * column order set in createDefaultFields.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.ModelUtils;

public class ActiveModelsView extends View
{

   public static final String MODEL_VIEW_REPORT_TYPE = "ActiveModelsView"; //$NON-NLS-1$

   /**
    * Default constructor
    */
   public ActiveModelsView()
   {
      super("LogEntry"); //$NON-NLS-1$

      addParameter("ModelID", String.class, false, Parameter.STRING_DEFAULT_VALUE, //$NON-NLS-1$
            null);
   }

   /**
    * Adds the fields to the view for the report.
    */
   @Override
   protected void createDefaultFields()
   {
      // The order of these five columns must match the cell indexes 0 to 4 that executeQuery
      // fills.
      addGroupColumn(new GroupColumn(this, "ID", ReportingCommon_Messages.ColumnId, //$NON-NLS-1$
            String.class));

      addGroupColumn(new GroupColumn(this, "Name", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnName, String.class));
      addGroupColumn(new GroupColumn(this, "Active Version", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnActiveVersion, String.class));

      addGroupColumn(new GroupColumn(this, "OID", ReportingCommon_Messages.ColumnOid, //$NON-NLS-1$
            String.class));

      addGroupColumn(new GroupColumn(this, "Description", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnDescription, String.class));
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.View#getReportType()
    */
   @Override
   public String getReportType()
   {
      return MODEL_VIEW_REPORT_TYPE;
   }

   @Override
   public Object[][] executeQuery(List<IModel> allDeployedModels, Connection connection,
         Object[] parameterValues) throws ProcessDatabaseQueryException
   {
      List<IModel> activeModels = ModelUtils.findActiveModels(allDeployedModels);
      // The localizer is built from all deployed models, not only the active ones, and is asked
      // per model with its oid plus its own name or description.
      Localizer localizer = new Localizer(allDeployedModels);

      int resultSize = activeModels.size();
      // There is one row per active model with five cells each; with no active models the result
      // is an empty array.
      Object[][] results = new Object[resultSize][5];
      for (int i = 0; i < activeModels.size(); i++ )
      {
         IModel model = activeModels.get(i);
         long modelOid = model.getModelOID();

         results[i][0] = model.getId();

         String modelName = model.getName();
         modelName = localizer.localizeModelName(modelOid, modelName);
         results[i][1] = modelName;

         // The Active Version cell is read from a string attribute of the model.
         results[i][2] = model.getStringAttribute("carnot:engine:version"); //$NON-NLS-1$
         // The OID cell holds the numeric value returned by getModelOID.
         results[i][3] = model.getModelOID();

         String modelDescription = model.getDescription();
         modelDescription = localizer.localizeModelDescription(modelOid, modelDescription);
         results[i][4] = modelDescription;
      }
      return results;
   }

}
