package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The activity-instance, state-change, data-value and path reports through the query service, on
 * an audit trail with one model (oid 1): process Order (A, then B or C) and process Ship (X).
 */
class InstanceReportsTest
{
   private AuditTrail auditTrail;

   private ProcessDatabaseQueryService service;

   @BeforeEach
   void deploy() throws Exception
   {
      auditTrail = new AuditTrail();
      auditTrail.deployModel(1, "M1", "Orders", "1", false, 0, 100,
            "<processDefinition id='Order' name='Take Order'><activity id='A' name='Check'/>"
                  + "<activity id='B' name='Accept'/><activity id='C' name='Reject'/>"
                  + "<transition from='A' to='B'/><transition from='A' to='C'/>"
                  + "</processDefinition>",
            "<processDefinition id='Ship' name='Ship Order'><activity id='X' name='Pack'/>"
                  + "</processDefinition>");
      auditTrail.execute("insert into process_definition values (10, 1, 'Order', 'Take Order', ''),"
            + " (20, 1, 'Ship', 'Ship Order', '')");
      auditTrail.execute("insert into activity values (11, 1, 10, 'A', 'Check', ''),"
            + " (12, 1, 10, 'B', 'Accept', ''), (13, 1, 10, 'C', 'Reject', ''),"
            + " (21, 1, 20, 'X', 'Pack', '')");
      service = auditTrail.createService("default");
   }

   @AfterEach
   void close() throws Exception
   {
      auditTrail.close();
   }

   @Test
   void pathsOfEachProcessWithTheAverageDurationOfTheInstancesThatRanThem() throws Exception
   {
      auditTrail.execute("insert into process_instance (oid, model, processDefinition) values"
            + " (1, 1, 10), (2, 1, 10), (3, 1, 10), (4, 1, 20)");
      auditTrail.execute("insert into activity_instance (oid, model, activity, processInstance,"
            + " startTime, lastModificationTime) values (1, 1, 11, 1, 0, 100),"
            + " (2, 1, 12, 1, 100, 300), (3, 1, 11, 2, 0, 300), (4, 1, 13, 2, 300, 800),"
            + " (5, 1, 11, 3, 0, 100), (6, 1, 12, 3, 100, 600), (7, 1, 21, 4, 0, 50)");

      Object[][] rows = service.executeQuery(new PathView(), new Object[] {"%", "%", "%"});

      assertArrayEquals(new Object[][] {{"M1", "Order", "A, B", 450L},
            {"M1", "Order", "A, C", 800L}, {"M1", "Ship", "X", 50L}}, rows);
   }
}
