package org.eclipse.stardust.reporting.common;

import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.beans.EngineContext;

/**
 * The process models that reports are designed against, and the metadata of a report's rows.
 */
public interface ProcessModelQueryService
{
   List<IModel> getActiveModels();

   /**
    * @param parameterValues the model ID and the model OID
    */
   IModel getModel(Object[] parameterValues);

   ResultSetMetaData getMetaData(View view) throws ProcessDatabaseQueryException;

   EngineContext getEngineContext() throws ProcessDatabaseQueryException;
}
