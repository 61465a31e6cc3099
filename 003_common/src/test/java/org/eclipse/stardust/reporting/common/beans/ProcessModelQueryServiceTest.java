/*
 * Tests ProcessModelQueryServiceEJB, whose constructor here takes either a model file path or a
 * JNDI name followed by bar-separated fields ending in the partition. The .xpdl file is read as
 * XPDL and the other file as the engine's model XML. A missing file fails at construction with the
 * path as the message. In the JNDI case an H2 data source is bound before the service is built.
 * The service then answers active models, lookups by id and version, and the meta data of a view.
 */
package org.eclipse.stardust.reporting.common.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.xml.namespace.QName;

import org.eclipse.stardust.common.error.PublicException;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.AuditTrail;
import org.eclipse.stardust.reporting.common.ModelConsumerView;
import org.eclipse.stardust.reporting.common.ProcessModelQueryService;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model query service on a model file and on an audit trail named by a JNDI path.
 */
class ProcessModelQueryServiceTest
{
   @TempDir
   Path directory;

   @Test
   void aModelFileIsReadAsXpdlOrAsXml() throws Exception
   {
      Path xpdl = Files.writeString(directory.resolve("shop.xpdl"),
            "<Package xmlns='http://www.wfmc.org/2008/XPDL2.1' Id='Shop' Name='Web Shop'>"
                  + "<WorkflowProcesses><WorkflowProcess Id='Order' Name='Take Order'/>"
                  + "</WorkflowProcesses><Implements PackageRef='Billing' ProcessRef='Invoice'/>"
                  + "</Package>");
      Path xml = Files.writeString(directory.resolve("billing.model"), AuditTrail.modelXml(
            "Billing", "Billing", "1", "<processDefinition id='Invoice' name='Send Invoice'/>"));

      IModel shop = new ProcessModelQueryServiceEJB(xpdl.toString()).getModel(null);
      IModel billing = new ProcessModelQueryServiceEJB(xml.toString()).getModel(null);

      assertEquals("Take Order", shop.findProcessDefinition("Order").getName());
      // The Implements element yields a QName with the package reference as namespace and the
      // process reference as local part.
      assertEquals(Set.of(new QName("Billing", "Invoice")), shop.getImplementedInterfaces());
      assertEquals("Send Invoice", billing.findProcessDefinition("Invoice").getName());
      String missing = directory.resolve("missing.xpdl").toString();
      assertEquals(missing, assertThrows(RuntimeException.class,
            () -> new ProcessModelQueryServiceEJB(missing)).getMessage());
   }

   @Test
   void aJavaPathServesTheModelsOfTheAuditTrailBoundThere() throws Exception
   {
      try (AuditTrail auditTrail = new AuditTrail())
      {
         auditTrail.deployModel(1, "M1", "Orders", "1", false, 0, 100);
         auditTrail.deployModel(2, "M1", "Orders", "2", false, 0, 200);
         auditTrail.deployModel(3, "M2", "Claims", "1", false, 0, 300);
         JdbcDataSource dataSource = new JdbcDataSource();
         dataSource.setURL(auditTrail.url);
         dataSource.setUser("sa");
         // The data source is bound under this name before the service is constructed from it.
         new InitialContext().rebind("java:comp/env/jdbc/AuditTrail", dataSource);

         // Four bars separate the JNDI name from the partition, with the fields between them left
         // empty.
         ProcessModelQueryService service = new ProcessModelQueryServiceEJB(
               "java:comp/env/jdbc/AuditTrail||||default");

         // The active models are oid 2, the later M1 version, and oid 3.
         assertEquals(List.of(2L, 3L),
               service.getActiveModels().stream().map(IModel::getModelOID).toList());
         // With version % the latest M1, oid 2, is returned. Version 9 does not exist and raises
         // PublicException.
         assertEquals(2L, service.getModel(new Object[] {"M1", "%"}).getModelOID());
         assertThrows(PublicException.class, () -> service.getModel(new Object[] {"M1", "9"}));
         assertArrayEquals(new String[] {"Name", "ID", "OID"},
               service.getMetaData(new ModelConsumerView()).getColumnLabels());
      }
   }
}
