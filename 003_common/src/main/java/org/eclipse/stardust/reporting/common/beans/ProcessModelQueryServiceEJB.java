/*
 * Serves process models and result-set metadata for reports, backed either by a process database
 * or by a single model file. The constructor picks the mode once. A path starting with "java:" is
 * split on '|' into data-source settings, which a factory turns into a database query service. Any
 * other path is loaded as a model file. Model lookups then go to the database service when it
 * exists and otherwise return the file model. Metadata comes only from the view's leaf fields, in
 * list order, so names, types and labels match by index.
 */
package org.eclipse.stardust.reporting.common.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.error.PublicException;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.model.beans.DefaultConfigurationVariablesProvider;
import org.eclipse.stardust.engine.core.model.beans.DefaultXMLReader;
import org.eclipse.stardust.engine.core.model.beans.IConfigurationVariablesProvider;
import org.eclipse.stardust.engine.core.model.xpdl.XpdlUtils;
import org.eclipse.stardust.reporting.common.Column;
import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;
import org.eclipse.stardust.reporting.common.ProcessDatabaseQueryException;
import org.eclipse.stardust.reporting.common.ProcessDatabaseQueryService;
import org.eclipse.stardust.reporting.common.ProcessModelQueryService;
import org.eclipse.stardust.reporting.common.QueryServiceFactory;
import org.eclipse.stardust.reporting.common.ReportingCommon_Messages;
import org.eclipse.stardust.reporting.common.ResultSetMetaData;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.i18n.LocalizationUtils;
import org.eclipse.stardust.reporting.common.utils.Tokenizer;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;

public class ProcessModelQueryServiceEJB implements
        ProcessModelQueryService
{

    public static final int DEFAULT_MAX_ROWS = 1000;

    /**
     * Selector strings for discoverActualColumnMetaData, matched there ignoring case.
     */
    private static final String NAME_LITERAL = "NAME";

    private static final String TYPE_LITERAL = "TYPE";

    private static final Logger log = LogUtils
            .getLogger(ProcessModelQueryServiceEJB.class);

    /**
     * Set only by the "java:" branch of the constructor. Each public method tests it for null to
     * tell database mode from file mode.
     */
    private ProcessDatabaseQueryService dbQueryService;

    /**
     * Set only by the file branch of the constructor and returned by getModel when no database
     * service exists.
     */
    private IModel modelFromFile = null;


    /**
     * Maps raw column names to localized labels. It is filled once by the static block below and
     * read by getColumnLabels.
     */
    private static Map<String, String> columnNameLocalizationMap = new HashMap<String, String>();

    static
    {
        columnNameLocalizationMap.put("OID", ReportingCommon_Messages.OIDColumn);
        columnNameLocalizationMap.put("ID", ReportingCommon_Messages.IDColumn);
        columnNameLocalizationMap.put("Description",
                ReportingCommon_Messages.DescriptionColumn);
    }

    public ProcessModelQueryServiceEJB(String modelFilePath)
    {
        // A null or empty path skips the "java:" branch. new File(null) throws
        // NullPointerException. An empty path fails the exists() check and ends as a
        // RuntimeException.
        log.debug("Opening model file: " + (modelFilePath));

        if (!StringUtils.isEmpty(modelFilePath) && modelFilePath.startsWith("java:"))
        {
            // the path is a '|'-separated list of JNDI name, schema, patterns,
            // worktime calculator and partition id
            String jndiName = null;
            String databasePartitionId = null;
            String databaseDefaultSchema = null;
            String schemaPatterns = null;
            String worktimeCalculatorClassName = null;

            // Example: "java:jdbc/ds|S|pat|calc|p1" gives JNDI name "java:jdbc/ds" with its prefix
            // kept, schema "S", patterns "pat", calculator "calc" and partition "p1". The tokens
            // are read strictly by position.
            Tokenizer tokenizer = new Tokenizer(modelFilePath, "\\|");
            jndiName = tokenizer.getToken(0);
            databaseDefaultSchema = tokenizer.getToken(1);
            schemaPatterns = tokenizer.getToken(2);
            worktimeCalculatorClassName = tokenizer.getToken(3);
            databasePartitionId = tokenizer.getToken(4);

            try
            {
                dbQueryService = QueryServiceFactory.getInstance()
                        .createProcessDatabaseQueryService(jndiName, null, null, null,
                                null, databasePartitionId, databaseDefaultSchema,
                                schemaPatterns, worktimeCalculatorClassName);
            }
            catch (CreateException e)
            {
                // As in the file branch, the failure is rethrown unchecked with its message.
                log.error(e);
                throw new RuntimeException(e.getLocalizedMessage());
            }
        }
        else
        {
            // File based model
            try
            {
                File modelFile = new File(modelFilePath);
                // The existence check turns a missing file into a FileNotFoundException that
                // carries the path. The catch below then rethrows it unchecked.
                if (!modelFile.exists())
                {
                    throw new FileNotFoundException(modelFilePath);
                }

                /*
                 * Model loading is serialized across all instances
                 */
                synchronized (ProcessModelQueryServiceEJB.class)
                {
                    modelFromFile = loadModel(modelFile);
                }
            }
            catch (IOException e)
            {
                log.error(e);
                throw new RuntimeException(e.getLocalizedMessage());
            }
        }
        log.info("Model initialized.");
    }

    /**
     * @return active process models
     */
    @Override
    public List<IModel> getActiveModels()
    {
        // In file mode the result is an empty list, not null.
        List<IModel> activeModels = new ArrayList<IModel>();

        if (dbQueryService != null)
        {
            activeModels = dbQueryService.getActiveModels();
        }

        return activeModels;
    }

    /**
     * @param parameterValues
     * @return the specified model
     */
    @Override
    public IModel getModel(Object[] parameterValues)
    {
        IModel found = null;

        if (dbQueryService != null)
        {
            // Database mode needs at least two String entries: index 0 is the model id and index 1
            // the model OID. Other shapes throw ArrayIndexOutOfBounds or ClassCastException. File
            // mode ignores the array.
            String modelIdParam = (String) parameterValues[0];
            String modelOidParam = (String) parameterValues[1];

            long oid = ViewUtils.determineModelOid(modelOidParam, modelIdParam);

            found = dbQueryService.getModelByOid(oid);

            if (found == null)
            {
                String errorMessage = ReportingCommon_Messages.ModelNotFound;

                // NLS.bind fills placeholder {0} with the id and {1} with the OID.
                throw new PublicException(NLS.bind(errorMessage, modelIdParam,
                        modelOidParam));
            }
        }
        else
        {
            // run on a model from file
            found = modelFromFile;
        }

        return found;
    }

    /**
     * gets the meta data of the query result
     */
    @Override
    public ResultSetMetaData getMetaData(View view) throws ProcessDatabaseQueryException
    {
        if (log.isDebugEnabled())
        {
            log.debug("=> getMetaData(" + view + ")");
        }

        return prepareMetaData(view);
    }

    private String[] discoverActualColumnMetaData(View view, String metaDataType)
            throws ProcessDatabaseQueryException
    {
        // The leaf field list is re-read on every pass and cast to Column. The two calls from
        // prepareMetaData therefore stay aligned only while the view's list is unchanged. An
        // unknown metaDataType leaves every entry null.
        String[] metaData = new String[view.getLeafFields().size()];

        for (int n = 0; n < view.getLeafFields().size(); n++)
        {
            Column column = (Column) view.getLeafFields().get(n);

            if (metaDataType.equalsIgnoreCase(NAME_LITERAL))
            {
                metaData[n] = column.getFullName();
            }
            else if (metaDataType.equalsIgnoreCase(TYPE_LITERAL))
            {
                metaData[n] = column.getType().getName();
            }
        }

        return metaData;
    }

    private ResultSetMetaData prepareMetaData(View view)
            throws ProcessDatabaseQueryException
    {
        String[] allColumnNames = discoverActualColumnMetaData(view, NAME_LITERAL);
        String[] allColumnTypes = discoverActualColumnMetaData(view, TYPE_LITERAL);
        String[] queryColumnNames = null;
        String[] queryColumnTypes = null;

        // No columns are filtered out, so the query columns are all leaf columns.
        queryColumnNames = allColumnNames;
        queryColumnTypes = allColumnTypes;

        return new ResultSetMetaData(view.getName(), queryColumnNames, queryColumnTypes,
                getColumnLabels(view));
    }

    private String[] getColumnLabels(View view)
    {
        String[] labels = new String[view.getLeafFields().size()];
        for (int n = 0; n < view.getLeafFields().size(); n++)
        {
            Column column = (Column) view.getLeafFields().get(n);
            // Labels are keyed by column.getName(), while result names use getFullName. A short
            // name such as "OID" thus gets a localized label even when its full name is qualified.
            String columnLabel = LocalizationUtils.getLabel(columnNameLocalizationMap,
                    column.getName());
            labels[n] = columnLabel;
        }
        return labels;
    }

    private IModel loadModel(File modelFile) throws IOException
    {
        IModel model = null;
        // Load the model
        IConfigurationVariablesProvider confVarProvider = new DefaultConfigurationVariablesProvider();
        // The suffix test is case-sensitive. "order.xpdl" goes to the XPDL loader, while
        // "order.xml" and "ORDER.XPDL" are both parsed by the XML reader.
        if (modelFile.getName().endsWith("xpdl"))
        {
            model = XpdlUtils.loadXpdlModel(modelFile, confVarProvider);
        }
        else
        {
            // Try-with-resources closes the stream even when parsing throws. The IOException
            // propagates to the constructor's catch.
            try (FileInputStream in = new FileInputStream(modelFile))
            {
                model = new DefaultXMLReader(true, confVarProvider).importFromXML(in);
            }
        }
        return model;
    }

    @Override
    public EngineContext getEngineContext() throws ProcessDatabaseQueryException
    {
        // In file mode there is no engine context and null is returned.
        if (dbQueryService != null)
        {
            return dbQueryService.getEngineContext();
        }

        return null;
    }
}
