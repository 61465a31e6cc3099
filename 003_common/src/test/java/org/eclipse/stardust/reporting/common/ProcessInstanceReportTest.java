/*
 * Tests ProcessInstanceView through ProcessDatabaseQueryService with added data, model property
 * and foreign data columns, the cumulated mode, an expression filter and a worktime calculator
 * named by class. Setup inserts the instances, one Note value per instance, and a customer table
 * in schema public keyed by pi_oid. The helper parameters fills the fourteen base parameters and
 * leaves the duration pattern and interval state filter to each test. Tests that add filterable
 * columns lengthen the array with one pattern per column, to 16 or 17 entries.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.stardust.reporting.common.worktime.IWorktimeCalculator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The process-instance report through the query service, on an audit trail with the instances
 * 100 (Order, completed in two hours), 102 (Order, completed in 30 s) and 101 (Claim, active,
 * started by an activity of 100) in the span of 1 and 2 May, and 104 (Claim, active since 30
 * April) before it.
 */
class ProcessInstanceReportTest
{
   private AuditTrail auditTrail;

   private ProcessDatabaseQueryService service;

   private static long time(String timestamp)
   {
      // Takes month-day and hour:minute and returns epoch milliseconds in the default time zone.
      return Timestamp.valueOf("2024-" + timestamp + ":00").getTime();
   }

   @BeforeEach
   void deploy() throws Exception
   {
      auditTrail = new AuditTrail();
      auditTrail.deployModel(1, "M1", "Sales", "1", false, 0, 100,
            "<processDefinition id='P1' name='Order'/><processDefinition id='P2' name='Claim'/>");
      auditTrail.execute("insert into process_definition values (10, 1, 'P1', 'Order', 'o'),"
            + " (11, 1, 'P2', 'Claim', 'c')");
      // Instance 101 holds 400 in the sixth place, the activity instance of 100 that started it.
      // Instances 101 and 104 have end 0 because they are still active. The others run 10:00 to
      // 12:00 (100) and 30 s from 11:00 (102).
      auditTrail.execute("insert into process_instance values"
            + " (100, 1, 10, 2, 7, 0, 100, 100, ?, ?), (102, 1, 10, 2, 7, 0, 102, 102, ?, ?),"
            + " (101, 1, 11, 0, 7, 400, 101, 101, ?, 0), (104, 1, 11, 0, 7, 0, 104, 104, ?, 0)",
            time("05-01 10:00"), time("05-01 12:00"), time("05-01 11:00"),
            time("05-01 11:00") + 30000, time("05-02 09:00"), time("04-30 09:00"));
      auditTrail.execute("insert into activity_instance (oid, model, processInstance)"
            + " values (400, 1, 100)");
      // Note: a plain text, a large string in two chunks, a text of the dropped instance
      auditTrail.execute("insert into data values (20, 1, 'Note', 'Note', '')");
      // Types 8 and 11 mark a plain string and a large string. The large value of 101 is joined
      // from the two string_data rows of object 201.
      auditTrail.execute("insert into data_value values (200, 1, 20, 100, 8, 'short', 0),"
            + " (201, 1, 20, 101, 11, 'long', 0), (202, 1, 20, 102, 8, 'quick', 0)");
      auditTrail.execute("insert into string_data values (300, 201, 'data_value', 'long '),"
            + " (301, 201, 'data_value', 'text')");
      auditTrail.execute("create table public.customer (pi_oid bigint, region varchar(20))");
      auditTrail.execute("insert into customer values (100, 'North'), (101, 'South'),"
            + " (102, 'East')");
      service = auditTrail.createService("default");
   }

   @AfterEach
   void close() throws Exception
   {
      auditTrail.close();
   }

   /**
    * Process id, name, instance oid and state filters, span, duration and worktime patterns, use
    * interval ends, outer joins, interval state filter, sub-process id, model id and oid.
    */
   private static Object[] parameters(String duration, String intervalStateFilter)
   {
      return new Object[] {"%", "%", "", "", "2024-05-01 00:00:00", "2024-05-03 00:00:00",
            duration, "%", "true", "true", intervalStateFilter, "%", "%", ""};
   }

   @Test
   void instancesOfTheSpanWithDataAndForeignDataColumns() throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.addGroupColumn(new DataColumn(view, "Note", "Note", String.class, "Note"));
      view.addGroupColumn(new ModelPropertyColumn(view, "Category", "Category", "category"));
      // The customer rows join on pi_oid to the instance OID column.
      ForeignDataDescriptor customer = new ForeignDataDescriptor(view, "cust",
            "public.customer.pi_oid", "OID", false);
      customer.addGroupColumn(new ForeignDataColumn(view, "Region", "Region", String.class,
            "public.customer.region"));
      view.addColumnProvider(customer);
      view.addColumnProvider((ColumnProvider) view.getOptionalColumnProviders().get(0));
      Object[] parameters = new Object[17];
      // The base parameters get the duration pattern "60,%" and the interval filter Started. Three
      // % entries are added for the filters of the added columns.
      System.arraycopy(parameters("60,%", "Started"), 0, parameters, 0, 14);
      parameters[14] = parameters[15] = parameters[16] = "%";

      Object[][] rows = service.executeQuery(view, parameters);

      // 102 is dropped by the duration pattern, before the large string of 101 is put in place
      assertEquals(2, rows.length);
      // Instance 100 ran two hours, so duration and worktime are 7200 s. Its Note is short, its
      // Category empty, its Region North, and its last column is null.
      assertArrayEquals(new Object[] {"M1", "P1", "Order", "o", 100L, 2, 7L, 0L, 100L,
            new Timestamp(time("05-01 10:00")), new Timestamp(time("05-01 12:00")), 7200L,
            7200L, null, null, null, "short", "", "North", null}, rows[0]);
      assertEquals(101L, rows[1][4]);
      // The end time of the still active 101 is reported as null, not 0.
      assertNull(rows[1][10]);
      // For 101 the last column, added by the optional provider, gives P1, the process of instance
      // 100 whose activity 400 started it.
      assertArrayEquals(new Object[] {"long text", "South", "P1"},
            new Object[] {rows[1][16], rows[1][18], rows[1][19]});

      // A pattern on the Note filter keeps only 101, whose joined large string starts with long.
      parameters[14] = "long%";
      rows = service.executeQuery(view, parameters);

      assertEquals(1, rows.length);
      assertEquals(101L, rows[0][4]);

      // an empty entry or a lone wildcard in a list adds no condition
      parameters[14] = ",long%";
      parameters[15] = "%,South";
      rows = service.executeQuery(view, parameters);

      assertEquals(1, rows.length);
      assertEquals(101L, rows[0][4]);

      // the words true and false of a text filter stay as they are
      auditTrail.execute("update data_value set string_value = 'true story' where oid = 200");
      parameters[14] = "true%";
      parameters[15] = "%";
      rows = service.executeQuery(view, parameters);

      assertEquals(1, rows.length);
      assertEquals(100L, rows[0][4]);
   }

   @Test
   void aLargeStringInTwoColumnsIsResolvedInBoth() throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.addGroupColumn(new DataColumn(view, "Note", "Note", String.class, "Note"));
      view.addGroupColumn(new DataColumn(view, "Again", "Again", String.class, "Note"));
      // Two columns on the same data Note get one filter parameter each, 16 in all.
      Object[] parameters = Arrays.copyOf(parameters("%", "Started"), 16);
      parameters[14] = parameters[15] = "%";

      Object[][] rows = service.executeQuery(view, parameters);

      // Instance 101 is the third row, and both columns hold its joined value.
      assertArrayEquals(new Object[] {101L, "long text", "long text"},
            new Object[] {rows[2][4], rows[2][16], rows[2][17]});
   }

   @Test
   void theCumulatedReportCountsTheActiveInstancesPerDay() throws Exception
   {
      // 105 (Claim) started before the span and completed in it
      auditTrail.execute("insert into process_instance values"
            + " (105, 1, 11, 2, 7, 0, 105, 105, ?, ?)", time("04-30 09:00"), time("05-01 08:00"));
      ProcessInstanceView view = new ProcessInstanceView();
      view.setCumulated(true);

      // With the interval filter Active, the first day counts only 104. On the second day 101
      // joins it, both being Claim, so that row is P2 with count 2.
      Object[][] rows = service.executeQuery(view, parameters("%", "Active"));

      assertEquals(2, rows.length);
      assertArrayEquals(new Object[] {new Timestamp(time("05-01 00:00")), 1},
            new Object[] {rows[0][4], rows[0][5]});
      assertArrayEquals(new Object[] {new Timestamp(time("05-02 00:00")), 2},
            new Object[] {rows[1][4], rows[1][5]});
      assertEquals("P2", rows[1][1]);

      // 100, 102 and 105 completed on the first day
      rows = service.executeQuery(view, parameters("%", "Completed"));
      assertEquals(3, rows[0][5]);
   }

   @Test
   void anExpressionOverAColumnAndAParameterFiltersTheRows() throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.setUsingExpressionBuilder(true);
      // The expression names the column State and the parameter End Date in the
      // ${DataSetParameter.name} form. Both Order instances end before the span's end, so they are
      // the only rows.
      view.setExpression("State = 2 AND EndTimestamp < ${DataSetParameter.End Date}");

      Object[][] rows = service.executeQuery(view, parameters("%", "Started"));

      assertArrayEquals(new Object[] {100L, 102L}, new Object[] {rows[0][4], rows[1][4]});
      assertEquals(2, rows.length);
   }

   public static class HalfTimeCalculator implements IWorktimeCalculator
   {
      public long calculateWorktime(Date from, Date to, Object context)
      {
         // Returns half the span in seconds, milliseconds divided by 2000. Two hours give
         // 7,200,000 / 2000 = 3600.
         return (to.getTime() - from.getTime()) / 2000;
      }
   }

   @Test
   void theWorktimeComesFromTheServicesCalculator() throws Exception
   {
      // The calculator is passed by class name as the last argument of the factory call, together
      // with the driver, URL, user, empty password and partition.
      service = QueryServiceFactory.getInstance().createProcessDatabaseQueryService(null,
            "org.h2.Driver", auditTrail.url, "sa", "", "default", null, null,
            HalfTimeCalculator.class.getName());

      Object[][] rows = service.executeQuery(new ProcessInstanceView(), parameters("%", ""));

      // Column 12 is the worktime: instance 100's two hours halved to 3600.
      assertEquals(3600L, rows[0][12]);
   }

   @Test
   void aStoredDateIsReadAsItsTime()
   {
      // Type 9 with the stored long 5000 is read as the Date of that instant.
      assertEquals(new Date(5000), DataColumn.determineObjectValue(9, null, 5000));
   }
}
