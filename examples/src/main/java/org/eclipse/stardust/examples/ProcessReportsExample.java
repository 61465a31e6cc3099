package org.eclipse.stardust.examples;

import static org.eclipse.stardust.examples.ModelReportsExample.execute;
import static org.eclipse.stardust.examples.ModelReportsExample.print;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.stardust.common.Serialization;
import org.eclipse.stardust.engine.api.dto.ActivityInstanceAttributes;
import org.eclipse.stardust.engine.api.dto.QualityAssuranceResult;
import org.eclipse.stardust.engine.api.model.QualityAssuranceCode;
import org.eclipse.stardust.reporting.common.ActivityInstanceStateChangeView;
import org.eclipse.stardust.reporting.common.ActivityInstanceView;
import org.eclipse.stardust.reporting.common.DataColumn;
import org.eclipse.stardust.reporting.common.DataValueView;
import org.eclipse.stardust.reporting.common.PathView;
import org.eclipse.stardust.reporting.common.ProcessDatabaseQueryService;
import org.eclipse.stardust.reporting.common.ProcessInstanceView;
import org.eclipse.stardust.reporting.common.QualityAssuranceCodeView;
import org.eclipse.stardust.reporting.common.QualityAssuranceView;
import org.eclipse.stardust.reporting.common.QueryServiceFactory;

/**
 * Creates an in-memory audit trail from the engine stand-in's schema with one model, Shop, and the
 * process instances of its Order and Complaint processes in the first days of May 2024, each with
 * the customer it serves, the activity instances of its orders with the state changes of one,
 * and the activity instances of the complaint with the quality assurance of its review and the
 * complaint's note (the engine's part). Prints, one method per report, the reports on them that
 * the query service runs.
 */
public class ProcessReportsExample
{
   private static final String URL = "jdbc:h2:mem:processes;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION";

   /**
    * Process id, instance oid and state, activity id, instance oid and state, the span, model id
    * and oid.
    */
   private static final Object[] ACTIVITY_PARAMETERS = {"%", "", "", "%", "", "",
         "2024-05-01 00:00:00", "2024-05-04 00:00:00", "%", ""};

   public static void main(String[] args) throws Exception
   {
      try (Connection engine = DriverManager.getConnection(URL, "sa", ""))
      {
         createAuditTrail(engine);
         ProcessDatabaseQueryService service = QueryServiceFactory.getInstance()
               .createProcessDatabaseQueryService(null, "org.h2.Driver", URL, "sa", "", null,
                     null, null, null);
         processInstances(service);
         processInstancesPerDay(service);
         processInstancesOfAnExpression(service);
         qualityAssurance(service);
         activityInstances(service);
         activityInstanceStateChanges(service);
         dataValues(service);
         paths(service);
      }
   }

   private static void createAuditTrail(Connection engine) throws Exception
   {
      engine.createStatement().execute(
            "RUNSCRIPT FROM 'classpath:/org/eclipse/stardust/engine/audit-trail.sql'");
      execute(engine, "insert into partition values (1, 'default')");
      execute(engine, "insert into model values (1, 'Shop', 'Web Shop', '1', 0, 0, 0, 1, 1)");
      execute(engine, "insert into string_data values (1, 1, 'model', ?)",
            "<model id='Shop' name='Web Shop'><processDefinition id='Order' name='Take Order'>"
                  + "<activity id='Check' name='Check Order'/><activity id='Ship' name='Ship Goods'/>"
                  + "<activity id='Refuse' name='Refuse Order'/><transition from='Check' to='Ship'/>"
                  + "<transition from='Check' to='Refuse'/></processDefinition>"
                  + "<processDefinition id='Complaint' name='Handle Complaint'>"
                  + "<activity id='Answer' name='Write Answer'/><activity id='Review' name="
                  + "'Review Answer'><attribute name='carnot:engine:qualityAssurance' value="
                  + "'true'/></activity></processDefinition>"
                  + "<data id='Customer' name='Customer'/></model>");
      execute(engine, "insert into process_definition values (10, 1, 'Order', 'Take Order',"
            + " 'Takes an order'), (11, 1, 'Complaint', 'Handle Complaint', 'Answers a complaint')");
      execute(engine, "insert into data values (20, 1, 'Customer', 'Customer', '')");
      // oid, process, state (0 active, 2 completed), start, end (0: still running), customer
      Object[][] instances = {{100, 10, 2, "05-01 09:00", "05-01 09:40", "Miller"},
            {101, 10, 2, "05-01 14:00", "05-02 10:00", "Smith"},
            {102, 11, 2, "05-02 08:30", "05-02 08:35", "Miller"},
            {103, 10, 0, "05-03 11:00", null, "Jones"}};
      for (Object[] instance : instances)
      {
         execute(engine, "insert into process_instance values (?, 1, ?, ?, 1, 0, ?, ?, ?, ?)",
               instance[0], instance[1], instance[2], instance[0], instance[0],
               time((String) instance[3]), instance[4] == null ? 0 : time((String) instance[4]));
         execute(engine, "insert into data_value values (?, 1, 20, ?, 8, ?, 0)",
               (Integer) instance[0] + 100, instance[0], instance[5]);
      }
      // Complaint 102: anna answers, ben reviews the answer and rejects it with two codes, anna
      // starts a second review
      execute(engine, "insert into activity values (30, 1, 11, 'Answer', 'Write Answer', ''),"
            + " (31, 1, 11, 'Review', 'Review Answer', '')");
      execute(engine, "insert into workflowuser values (1, 'anna', 'Anna', 'Adams'),"
            + " (2, 'ben', 'Ben', 'Brown')");
      execute(engine, "insert into activity_instance values (200, 1, 30, 102, 2, ?, ?, 0, 0, 1,"
            + " 0), (201, 1, 31, 102, 2, ?, ?, 0, 0, 2, 0), (202, 1, 31, 102, 1, ?, 0, 0, 1, 0, 0)",
            time("05-02 08:30"), time("05-02 08:32"), time("05-02 08:32"), time("05-02 08:34"),
            time("05-02 08:34"));
      Set<QualityAssuranceCode> codes = new LinkedHashSet<QualityAssuranceCode>();
      codes.add(new QualityAssuranceCode("Q1", "Customer not addressed by name"));
      codes.add(new QualityAssuranceCode("Q2", "Refund amount missing"));
      execute(engine, "insert into act_inst_property values"
            + " (300, 201, 'QualityControlUtils.State', 'REVIEWED'),"
            + " (301, 201, 'ActivityInstanceAttributes', '')");
      execute(engine, "insert into string_data values (2, 301, 'act_inst_property', ?)",
            Base64.getEncoder().encodeToString(Serialization.serializeObject(
                  new ActivityInstanceAttributes(new QualityAssuranceResult(
                        QualityAssuranceResult.ResultState.REJECTED, codes)))));
      // the orders' activities; oid, activity, process instance, start, end; all completed by
      // anna
      execute(engine, "insert into activity values (32, 1, 10, 'Check', 'Check Order', ''),"
            + " (33, 1, 10, 'Ship', 'Ship Goods', ''), (34, 1, 10, 'Refuse', 'Refuse Order', '')");
      Object[][] activityInstances = {{1, 32, 100, "05-01 09:00", "05-01 09:10"},
            {2, 33, 100, "05-01 09:10", "05-01 09:40"}, {3, 32, 101, "05-01 14:00", "05-01 16:00"},
            {4, 33, 101, "05-02 09:00", "05-02 10:00"}, {5, 32, 103, "05-03 11:00", "05-03 11:20"}};
      for (Object[] activityInstance : activityInstances)
      {
         execute(engine, "insert into activity_instance values (?, 1, ?, ?, 2, ?, ?, 1, 0, 1, 0)",
               activityInstance[0], activityInstance[1], activityInstance[2],
               time((String) activityInstance[3]), time((String) activityInstance[4]));
      }
      // the check of order 101: active, suspended for half an hour, active again (1 active, 5
      // suspended)
      execute(engine, "insert into act_inst_history values (3, 101, 1, ?, ?), (3, 101, 5, ?, ?),"
            + " (3, 101, 1, ?, ?)", time("05-01 14:00"), time("05-01 15:00"),
            time("05-01 15:00"), time("05-01 15:30"), time("05-01 15:30"), time("05-01 16:00"));
      // the complaint's note, a large string (type 11) kept in two chunks
      execute(engine, "insert into data values (21, 1, 'Note', 'Note', 'What the customer wrote')");
      execute(engine, "insert into data_value values (300, 1, 21, 102, 11, 'The parcel', 0)");
      execute(engine, "insert into string_data values (400, 300, 'data_value', 'The parcel came '),"
            + " (401, 300, 'data_value', 'damaged.')");
   }

   private static long time(String monthDayTime)
   {
      return Timestamp.valueOf("2024-" + monthDayTime + ":00").getTime();
   }

   /**
    * Process id and name, instance oid and state, the span, duration and worktime patterns, use
    * interval ends, outer joins, the interval state filter, sub-process id, model id and oid.
    */
   private static Object[] parameters(String intervalStateFilter)
   {
      return new Object[] {"%", "%", "", "", "2024-05-01 00:00:00", "2024-05-04 00:00:00", "%",
            "%", "true", "false", intervalStateFilter, "%", "%", ""};
   }

   /**
    * The instances started in the span, with the customer's data column.
    */
   private static void processInstances(ProcessDatabaseQueryService service) throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.addGroupColumn(new DataColumn(view, "Customer", "Customer", String.class, "Customer"));
      Object[] parameters = new Object[15];
      System.arraycopy(parameters("Started"), 0, parameters, 0, 14);
      parameters[14] = "%";
      print(service, view, parameters);
   }

   /**
    * Per day of the span, the instances active in it: started before its end and not completed
    * by then.
    */
   private static void processInstancesPerDay(ProcessDatabaseQueryService service)
         throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.setCumulated(true);
      print(service, view, parameters("Active"));
   }

   /**
    * The completed instances of one process, by a filter expression over its columns and
    * parameters.
    */
   private static void processInstancesOfAnExpression(ProcessDatabaseQueryService service)
         throws Exception
   {
      ProcessInstanceView view = new ProcessInstanceView();
      view.setUsingExpressionBuilder(true);
      view.setExpression("ID = 'Order' AND EndTimestamp > ${DataSetParameter.Start Date}");
      print(service, view, parameters("Started"));
   }

   /**
    * The activity instances of the span whose activity has quality assurance, with its state and
    * result, then the quality assurance codes of each activity instance. Parameters: the span,
    * user accounts (";" separated), process id, activity id and model oid.
    */
   private static void qualityAssurance(ProcessDatabaseQueryService service) throws Exception
   {
      Object[] parameters = {"2024-05-01 00:00:00", "2024-05-04 00:00:00", "", "%", "%", ""};
      print(service, new QualityAssuranceView(), parameters);
      print(service, new QualityAssuranceCodeView(), parameters);
   }

   /**
    * The activity instances started in the span, with their durations and worktimes.
    */
   private static void activityInstances(ProcessDatabaseQueryService service) throws Exception
   {
      print(service, new ActivityInstanceView(), ACTIVITY_PARAMETERS);
   }

   /**
    * Per activity instance with a history, the time spent in each state and the state changes.
    */
   private static void activityInstanceStateChanges(ProcessDatabaseQueryService service)
         throws Exception
   {
      print(service, new ActivityInstanceStateChangeView(), ACTIVITY_PARAMETERS);
   }

   /**
    * The data values of the instances started in the span (data id, process id, the span, model
    * id and oid).
    */
   private static void dataValues(ProcessDatabaseQueryService service) throws Exception
   {
      print(service, new DataValueView(), "%", "%", "2024-05-01 00:00:00",
            "2024-05-04 00:00:00", "%", "");
   }

   /**
    * Per process, each path of its model that instances ran, with their average duration in
    * milliseconds (process id, model id and oid); then those of the orders only.
    */
   private static void paths(ProcessDatabaseQueryService service) throws Exception
   {
      print(service, new PathView(), "%", "%", "");
      print(service, new PathView(), "Order", "%", "");
   }
}
