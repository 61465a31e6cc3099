/*
 * Tests the activity-instance, state-change, data-value and path reports end to end. Each test
 * inserts audit-trail rows with SQL, runs a view through executeQuery with a positional parameter
 * array, and compares the returned rows cell by cell. The setup deploys model 1 and mirrors its
 * process and activity definitions in the process_definition and activity tables under numeric
 * oids (10, 20, and 11 to 21). The instance rows the tests insert point at those oids. A new
 * AuditTrail is built before each test and closed after it, so no rows carry over between tests.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;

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
      // These rows repeat the definitions of the deployed XML under numeric oids. Instance rows
      // refer to these oids, not to the string ids such as A or Order.
      auditTrail.execute("insert into process_definition values (10, 1, 'Order', 'Take Order', ''),"
            + " (20, 1, 'Ship', 'Ship Order', '')");
      auditTrail.execute("insert into activity values (11, 1, 10, 'A', 'Check', ''),"
            + " (12, 1, 10, 'B', 'Accept', ''), (13, 1, 10, 'C', 'Reject', ''),"
            + " (21, 1, 20, 'X', 'Pack', '')");
      // The service is created last, once the model and definition rows exist, for the partition
      // named default.
      service = auditTrail.createService("default");
   }

   @AfterEach
   void close() throws Exception
   {
      auditTrail.close();
   }

   /**
    * Turns an hour:minute of the reporting day into epoch milliseconds. Timestamp.valueOf reads it
    * in the JVM's default time zone, so "10:01" gives the instant of 10:01:00 local time on that
    * day.
    */
   private static long time(String timestamp)
   {
      return Timestamp.valueOf("2024-05-01 " + timestamp + ":00").getTime();
   }

   /**
    * Process id, instance oid and state, activity id, instance oid and state, the span of 1 May,
    * model id and oid.
    */
   private static final Object[] ACTIVITY_PARAMETERS = {"%", "", "", "%", "", "",
         "2024-05-01 00:00:00", "2024-05-02 00:00:00", "%", ""};

   /**
    * Instance 1 of Order, completed, with two completed instances of A: 1 (one minute, by user 7)
    * and 2 (two minutes, by user 8).
    */
   private void runActivityA() throws Exception
   {
      // Only the listed columns are set. The process instance has state 2 and is its own scope
      // instance.
      auditTrail.execute("insert into process_instance (oid, model, processDefinition, state,"
            + " scopeProcessInstance, startTime) values (1, 1, 10, 2, 1, ?)", time("09:00"));
      // The two placeholders of each activity row are its start and last modification times.
      // Instance 1 runs from 10:00 to 10:01 (60 s) and instance 2 from 11:00 to 11:02 (120 s); the
      // asserted durations come from these spans.
      auditTrail.execute("insert into activity_instance values"
            + " (1, 1, 11, 1, 2, ?, ?, 3, 0, 7, 0), (2, 1, 11, 1, 2, ?, ?, 3, 0, 8, 0)",
            time("10:00"), time("10:01"), time("11:00"), time("11:02"));
   }

   @Test
   void activityInstancesOfTheSpanWithDurationAndWorktimeAndTheirCumulatedDay() throws Exception
   {
      runActivityA();

      Object[][] rows = service.executeQuery(new ActivityInstanceView(), ACTIVITY_PARAMETERS);

      assertEquals(2, rows.length);
      // Duration and worktime close the row. Both are 60 for the one-minute instance, so worktime
      // equals duration here.
      assertArrayEquals(new Object[] {"M1", "A", "Check", "", "Order", "Take Order", "", 1L, 2,
            1L, 3L, 7L, new Timestamp(time("10:00")), new Timestamp(time("10:01")), 60L, 60L},
            rows[0]);
      // For the second row only the oid, user 8 and duration are checked. The duration is 120 s,
      // from 11:00 to 11:02.
      assertArrayEquals(new Object[] {2L, 8L, 120L}, new Object[] {rows[1][7], rows[1][11],
            rows[1][14]});

      ActivityInstanceView view = new ActivityInstanceView();
      // The cumulated mode folds the instances of one activity and day into a single row.
      view.setCumulated(true);
      rows = service.executeQuery(view, ACTIVITY_PARAMETERS);

      assertEquals(1, rows.length);
      // The day is the midnight of the reporting day and the count is 2. The value 90 is the mean
      // of the 60 s and 120 s durations.
      assertArrayEquals(new Object[] {"A", new Timestamp(time("00:00")), 2, 90L},
            new Object[] {rows[0][1], rows[0][7], rows[0][8], rows[0][11]});
   }

   @Test
   void timesAndCountsOfTheStateChangesOfAnActivityInstance() throws Exception
   {
      runActivityA();
      // instance 1: active for 30 s, suspended for 60 s, then completed
      auditTrail.execute("insert into act_inst_history values (1, 1, 1, ?, ?), (1, 1, 5, ?, ?),"
            + " (1, 1, 2, ?, 0)", time("10:00"), time("10:00") + 30000, time("10:00") + 30000,
            time("10:01") + 30000, time("10:01") + 30000);

      Object[][] rows = service.executeQuery(new ActivityInstanceStateChangeView(),
            ACTIVITY_PARAMETERS);

      assertEquals(1, rows.length);
      // Index 15 is the one-minute duration. Indices 16 and 17 are the 30 s active and 60 s
      // suspended spans taken from the history rows. The integer counts follow from index 19 on.
      assertArrayEquals(new Object[] {1L, "Completed", 60L, 30L, 60L, 0L, 3, 1, 1, 0, 1, 0},
            new Object[] {rows[0][7], rows[0][8], rows[0][15], rows[0][16], rows[0][17],
                  rows[0][18], rows[0][19], rows[0][20], rows[0][21], rows[0][22], rows[0][23],
                  rows[0][24]});
   }

   @Test
   void dataValuesOfTheInstancesOfTheSpanWithTheirLargeStrings() throws Exception
   {
      runActivityA();
      // Two data definitions whose names, Memo and Note, are what the rows get sorted by below.
      auditTrail.execute("insert into data values (30, 1, 'Note', 'Note', 'n'),"
            + " (31, 1, 'Memo', 'Memo', 'm')");
      // the large string's data value shares its oid with the model, whose XML string_data holds
      auditTrail.execute("insert into data_value values (40, 1, 30, 1, 8, 'short', 0),"
            + " (1, 1, 31, 1, 11, 'long', 0)");
      // Both chunks belong to object 1 and are joined into "long text". The trailing space of the
      // first chunk is kept, so the parts must not be trimmed.
      auditTrail.execute("insert into string_data values (50, 1, 'data_value', 'long '),"
            + " (51, 1, 'data_value', 'text')");

      Object[][] rows = service.executeQuery(new DataValueView(),
            new Object[] {"%", "%", "2024-05-01 00:00:00", "2024-05-02 00:00:00", "%", ""});

      // the query orders no rows
      Arrays.sort(rows, Comparator.comparing(row -> (String) row[1]));
      // The data value of type 8 is reported as String with its stored text. The one of type 11 is
      // reported as BigString with its chunks joined.
      assertArrayEquals(new Object[][] {{"M1", "Memo", "Memo", "m", "BigString", "long text"},
            {"M1", "Note", "Note", "n", "String", "short"}}, rows);
   }

   @Test
   void pathsOfEachProcessWithTheAverageDurationOfTheInstancesThatRanThem() throws Exception
   {
      // Only the oids are set: three instances of Order and one of Ship. Each path's duration runs
      // from the first start to the last modification of its activity instances.
      auditTrail.execute("insert into process_instance (oid, model, processDefinition) values"
            + " (1, 1, 10), (2, 1, 10), (3, 1, 10), (4, 1, 20)");
      auditTrail.execute("insert into activity_instance (oid, model, activity, processInstance,"
            + " startTime, lastModificationTime) values (1, 1, 11, 1, 0, 100),"
            + " (2, 1, 12, 1, 100, 300), (3, 1, 11, 2, 0, 300), (4, 1, 13, 2, 300, 800),"
            + " (5, 1, 11, 3, 0, 100), (6, 1, 12, 3, 100, 600), (7, 1, 21, 4, 0, 50)");

      Object[][] rows = service.executeQuery(new PathView(), new Object[] {"%", "%", "%"});

      // Instances 1 and 3 took A then B, ending at 300 and 600, so A, B averages 450. Instance 2
      // took A then C and ends at 800. Ship's only instance runs from 0 to 50.
      assertArrayEquals(new Object[][] {{"M1", "Order", "A, B", 450L},
            {"M1", "Order", "A, C", 800L}, {"M1", "Ship", "X", 50L}}, rows);

      // The first parameter narrows the rows to process Ship, and the second adds model id M1.
      assertArrayEquals(new Object[][] {{"M1", "Ship", "X", 50L}},
            service.executeQuery(new PathView(), new Object[] {"Ship", "%", "%"}));
      assertArrayEquals(new Object[][] {{"M1", "Ship", "X", 50L}},
            service.executeQuery(new PathView(), new Object[] {"Ship", "M1", "%"}));
   }

   @Test
   void aTransitionBackToAnEarlierActivityEndsThatBranch() throws Exception
   {
      // Model 2 has a transition from B back to A. Its one instance still yields the single path
      // S, A, B, C, from 0 to 100, with no further path along the back transition.
      auditTrail.deployModel(2, "M2", "Loops", "1", false, 0, 200,
            "<processDefinition id='Fix' name='Fix'><activity id='S' name='S'/><activity id='A'"
                  + " name='A'/><activity id='B' name='B'/><activity id='C' name='C'/><transition"
                  + " from='S' to='A'/><transition from='A' to='B'/><transition from='B' to='A'/>"
                  + "<transition from='B' to='C'/></processDefinition>");
      auditTrail.execute("insert into process_definition values (30, 2, 'Fix', 'Fix', '')");
      auditTrail.execute("insert into activity values (31, 2, 30, 'S', 'S', ''),"
            + " (32, 2, 30, 'A', 'A', ''), (33, 2, 30, 'B', 'B', ''), (34, 2, 30, 'C', 'C', '')");
      auditTrail.execute("insert into process_instance (oid, model, processDefinition) values"
            + " (5, 2, 30)");
      auditTrail.execute("insert into activity_instance (oid, model, activity, processInstance,"
            + " startTime, lastModificationTime) values (8, 2, 31, 5, 0, 10),"
            + " (9, 2, 32, 5, 10, 30), (10, 2, 33, 5, 30, 60), (11, 2, 34, 5, 60, 100)");

      // The query goes through a new service for partition default, with the model id parameter
      // set to M2.
      assertArrayEquals(new Object[][] {{"M2", "Fix", "S, A, B, C", 100L}},
            auditTrail.createService("default").executeQuery(new PathView(),
                  new Object[] {"%", "M2", "%"}));
   }
}
