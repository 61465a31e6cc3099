/*
 * Declares what a reporting client asks of the process database: the active models or one model by
 * OID, result metadata and row data for a View, the database definition, updates to a table
 * definition, and the engine context.
 */
package org.eclipse.stardust.reporting.common;

import java.rmi.RemoteException;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.beans.EngineContext;
import org.eclipse.stardust.reporting.common.metadata.DatabaseDefinition;
import org.eclipse.stardust.reporting.common.metadata.TableDefinition;

public interface ProcessDatabaseQueryService
{
   // Retrieve active process models
   List<IModel> getActiveModels();

   IModel getModelByOid(long modelOid);
   
   /**
    * The metadata, query and database definition calls may fail with RemoteException as well as
    * ProcessDatabaseQueryException, so callers must handle both.
    */
   ResultSetMetaData getMetaData(View view)
      throws RemoteException, ProcessDatabaseQueryException;

   Object[][] executeQuery(View view, Object[] formalParameterValues) 
      throws RemoteException, ProcessDatabaseQueryException;

   DatabaseDefinition getDatabaseDefinition()
      throws RemoteException, ProcessDatabaseQueryException;

   TableDefinition updateTableDefinition(TableDefinition tableDefinition)
         throws ProcessDatabaseQueryException;

   EngineContext getEngineContext() throws ProcessDatabaseQueryException;
}
