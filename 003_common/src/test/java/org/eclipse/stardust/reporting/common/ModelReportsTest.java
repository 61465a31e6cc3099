/*
 * Tests the model reports (active models, details, references, consumed interfaces, log entries),
 * the meta data, the database definition and the model cache of ProcessDatabaseQueryService. Setup
 * deploys M1 as oids 1 and 2 and M2 as oid 3, then opens the service for partition default. Each
 * test reads through that service, and the audit trail is closed after it. Rows are compared as
 * whole arrays, so both column order and value types are checked.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import javax.ejb.CreateException;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelRefBean;
import org.eclipse.stardust.reporting.common.metadata.TableDefinition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The model and log reports through the query service, on an audit trail with two models in one
 * partition: M1 deployed twice, M2 once.
 */
class ModelReportsTest
{
   private AuditTrail auditTrail;

   private ProcessDatabaseQueryService service;

   @BeforeEach
   void deploy() throws Exception
   {
      auditTrail = new AuditTrail();
      auditTrail.deployModel(1, "M1", "Orders", "1", false, 0, 100);
      // Oid 2 is M1's second version, valid from 5000, with the later deployment stamp 200. It is
      // the M1 row the active-models report returns.
      auditTrail.deployModel(2, "M1", "Orders", "2", false, 5000, 200);
      auditTrail.deployModel(3, "M2", "Claims", "1", false, 0, 300);
      service = auditTrail.createService("default");
   }

   @AfterEach
   void close() throws Exception
   {
      auditTrail.close();
   }

   @Test
   void activeModelsListsTheLatestVersionOfEachModel() throws Exception
   {
      Object[][] rows = service.executeQuery(new ActiveModelsView(), new Object[] {"%"});

      assertEquals(2, rows.length);
      // Each row holds id, name, version, the oid as a Long and the description.
      assertArrayEquals(new Object[] {"M1", "Orders", "2", 2L, "Orders processes"}, rows[0]);
      assertArrayEquals(new Object[] {"M2", "Claims", "1", 3L, "Claims processes"}, rows[1]);
   }

   @Test
   void modelDetailsListsTheVersionsNewestFirstWithTheActiveFlag() throws Exception
   {
      // Once oid 2 is disabled, version 1 is reported as the active one. Every cell comes back as
      // a String, the validity timestamp included.
      auditTrail.execute("update model set disabled = 1 where oid = 2");

      Object[][] rows = service.executeQuery(new ModelDetailsView(), new Object[] {"M1"});

      assertEquals(2, rows.length);
      assertArrayEquals(new Object[] {"Orders", "M1", "2", "2", "false", "true",
            new java.sql.Timestamp(5000).toString(), "Orders processes"}, rows[0]);
      assertArrayEquals(new Object[] {"Orders", "M1", "1", "1", "true", "false",
            new java.sql.Timestamp(0).toString(), "Orders processes"}, rows[1]);
   }

   @Test
   void metaDataNamesTheLeafColumns() throws Exception
   {
      ResultSetMetaData metaData = service.getMetaData(new ModelDetailsView());

      assertEquals("ModelDetailsView", metaData.getName());
      assertArrayEquals(new String[] {"Name", "ID", "OID", "Version", "Active", "Disabled",
            "Valid From", "Description"}, metaData.getColumnNames());
      // OID is typed as String, matching the string cells of the details rows.
      assertEquals("java.lang.String", metaData.getColumnTypes()[2]);
      assertEquals("Valid From", metaData.getColumnLabels()[6]);
   }

   @Test
   void aPartitionThatDoesNotExistIsReported()
   {
      CreateException e = assertThrows(CreateException.class,
            () -> auditTrail.createService("other"));
      assertEquals("The specified partition other does not exist.", e.getMessage());
   }

   @Test
   void aNewDeploymentStampReleasesTheEnginesModels() throws Exception
   {
      // The first read loads model 3. Changing only its stored XML does not change what the
      // service returns.
      assertEquals("Claims", service.getModelByOid(3).getName());
      auditTrail.execute("update string_data set data = ? where objectid = 3",
            AuditTrail.modelXml("M2", "Complaints", "1"));
      assertEquals("Claims", service.getModelByOid(3).getName());

      // Raising the deployment stamp from 300 to 301 makes the service read the models again, so
      // M2, second after M1, now carries the new name.
      auditTrail.execute("update model set deploymentStamp = 301 where oid = 3");

      List<IModel> activeModels = service.getActiveModels();
      assertEquals("Complaints", activeModels.get(1).getName());
   }

   @Test
   void databaseDefinitionListsTheTablesAndTheirColumns() throws Exception
   {
      List<TableDefinition> tables = service.getDatabaseDefinition().getTableDefinitions();
      TableDefinition model = tables.stream()
            .filter(table -> table.getTableName().equals("model")).findFirst().get();

      // After this call the column map of the model table maps oid to Long and id to String.
      service.updateTableDefinition(model);

      assertTrue(tables.stream().allMatch(table -> table.getSchemaName().equals("public")));
      assertEquals(Long.class, model.getColumns().get("oid"));
      assertEquals(String.class, model.getColumns().get("id"));
   }

   /**
    * Billing (oid 4) and Shipping (oid 5) provide a process interface each; Shop (oid 6) uses and
    * implements both, M2 uses Billing.
    */
   private void deployReferences() throws Exception
   {
      auditTrail.deployModel(4, "Billing", "Billing", "1", false, 0, 400,
            "<processDefinition id='Invoice' name='Send Invoice'/>");
      auditTrail.deployModel(5, "Shipping", "Shipping", "1", false, 0, 500,
            "<processDefinition id='Ship' name='Ship Goods'/>");
      auditTrail.deployModel(6, "Shop", "Web Shop", "1", false, 0, 600,
            "<implements model='Billing' process='Invoice'/>",
            "<implements model='Shipping' process='Ship'/>");
      // Every reference row uses the ordinal of USES. Each row gives the using model and then the
      // used one, so Billing also refers to itself.
      int uses = ModelRefBean.TYPE.USES.ordinal();
      auditTrail.execute("insert into model_ref values (?, 3, 4), (?, 6, 4), (?, 6, 5), (?, 4, 4)",
            uses, uses, uses, uses);
   }

   @Test
   void modelReferencesListTheUsingAndTheUsedModels() throws Exception
   {
      deployReferences();

      Object[][] consumers = service.executeQuery(new ModelConsumerView(), new Object[] {"4"});
      Object[][] providers = service.executeQuery(new ModelProviderView(), new Object[] {"6"});

      // Billing's reference to itself is not listed among its consumers.
      assertArrayEquals(new Object[][] {{"Claims", "M2", "3"}, {"Web Shop", "Shop", "6"}},
            consumers);
      assertArrayEquals(new Object[][] {{"Billing", "Billing", "4"},
            {"Shipping", "Shipping", "5"}}, providers);
   }

   @Test
   void consumedProcessInterfacesNameTheirProvidingModels() throws Exception
   {
      deployReferences();

      Object[][] rows = service.executeQuery(new ConsumedProcessInterfacesView(),
            new Object[] {"6"});

      // Each interface is labelled with the model name and the process name in brackets. The
      // providing model's id and its oid, as a Long, follow.
      assertArrayEquals(new Object[][] {{"Billing (Send Invoice)", "Billing", 4L},
            {"Shipping (Ship Goods)", "Shipping", 5L}}, rows);
   }

   @Test
   void logEntriesOfACodeWithTheirUsers() throws Exception
   {
      auditTrail.execute("insert into workflowuser values (1, 'jdoe', 'John', 'Doe'),"
            + " (2, 'asmith', 'Ann', 'Smith')");
      // each entry once, though there are two activity instances
      auditTrail.execute("insert into activity_instance (oid, model) values (1, 2), (2, 3)");
      // Entry 3 carries code 7 and is left out by the parameter 5. The stamps 1000 and 2000 come
      // back as java.sql.Date.
      auditTrail.execute("insert into log_entry values (1, 1, 5, 'Started', 1000, 1, 1, 1),"
            + " (2, 2, 5, 'Failed', 2000, 2, 1, 2), (3, 1, 7, 'Other', 3000, 1, 1, 1)");

      Object[][] rows = service.executeQuery(new LogEntryView(), new Object[] {"5"});

      assertArrayEquals(new Object[][] {
            {1L, "1", "5", "Started", new Date(1000), "jdoe", "John", "Doe"},
            {2L, "2", "5", "Failed", new Date(2000), "asmith", "Ann", "Smith"}}, rows);
   }
}
