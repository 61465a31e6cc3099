/*
 * Fills an in-memory H2 audit trail through one JDBC connection, then reads it back in three ways:
 * report views run by the database query service, Billing read straight from its file, and active
 * models read through a data source bound in JNDI. execute and print are package-private so that
 * ProcessReportsExample can import them. Everything runs inside the try block, because the
 * connection opened there keeps the in-memory database alive for the other readers.
 */
package org.eclipse.stardust.examples;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import javax.naming.InitialContext;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelRefBean;
import org.eclipse.stardust.reporting.common.ActiveModelsView;
import org.eclipse.stardust.reporting.common.ConsumedProcessInterfacesView;
import org.eclipse.stardust.reporting.common.LogEntryView;
import org.eclipse.stardust.reporting.common.ModelConsumerView;
import org.eclipse.stardust.reporting.common.ModelDetailsView;
import org.eclipse.stardust.reporting.common.ModelProviderView;
import org.eclipse.stardust.reporting.common.ProcessDatabaseQueryService;
import org.eclipse.stardust.reporting.common.ProcessModelQueryService;
import org.eclipse.stardust.reporting.common.QueryServiceFactory;
import org.eclipse.stardust.reporting.common.ResultSetMetaData;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.beans.ProcessModelQueryServiceEJB;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Creates an in-memory audit trail from the engine stand-in's schema, deploys one model in two
 * versions there and the Billing model of the file shipped beside this class, which the first
 * uses, and writes two log entries (the engine's part). Prints the rows of the model and log
 * reports that the query service runs on it, the model file as the model query service reads it,
 * and the active models that the model query service finds through the audit trail's data source,
 * bound in JNDI as an application server would.
 */
public class ModelReportsExample
{
   /**
    * DATABASE_TO_LOWER makes unquoted names lower case, and NON_KEYWORDS=PARTITION lets the schema
    * use partition as a table name. The query service and the JNDI data source use this same URL
    * to reach this database.
    */
   private static final String URL = "jdbc:h2:mem:example;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION";

   public static void main(String[] args) throws Exception
   {
      try (Connection engine = DriverManager.getConnection(URL, "sa", ""))
      {
         engine.createStatement().execute(
               "RUNSCRIPT FROM 'classpath:/org/eclipse/stardust/engine/audit-trail.sql'");
         execute(engine, "insert into partition values (1, 'default')");
         // Version 1 is stamped 86400000 ms, one day, before version 2, so the two Orders rows
         // differ in time.
         deploy(engine, 1, "1", System.currentTimeMillis() - 86400000L);
         deploy(engine, 2, "2", System.currentTimeMillis());
         Path billingFile = Path.of(ModelReportsExample.class.getResource("Billing.xml").toURI());
         execute(engine, "insert into model values (3, 'Billing', 'Billing', '1', 0, 0, 0, 1, 1)");
         execute(engine, "insert into string_data values (3, 3, 'model', ?)",
               Files.readString(billingFile));
         // Links the second Orders version, oid 2, to Billing, oid 3, and puts the ordinal of
         // ModelRefBean.TYPE.USES first. Version 1 gets no such row.
         execute(engine, "insert into model_ref values (?, 2, 3)", ModelRefBean.TYPE.USES.ordinal());
         execute(engine, "insert into workflowuser values (1, 'motu', 'Manager', 'Of The Universe')");
         execute(engine, "insert into activity_instance (oid, model) values (1, 2)");
         execute(engine, "insert into log_entry values (1, 1, 1, 'Order 17 taken', ?, 1, 1, 1),"
               + " (2, 2, 9, 'Order 17 not shipped', ?, 1, 1, 1)", System.currentTimeMillis(),
               System.currentTimeMillis());

         ProcessDatabaseQueryService service = QueryServiceFactory.getInstance()
               .createProcessDatabaseQueryService(null, "org.h2.Driver", URL, "sa", "", null,
                     null, null, null);
         print(service, new ActiveModelsView(), "%");
         print(service, new ModelDetailsView(), "Orders");
         // The two ends of that model_ref row are passed as strings: the Billing oid here, and the
         // second Orders oid to the next two views.
         print(service, new ModelConsumerView(), "3");
         print(service, new ModelProviderView(), "2");
         print(service, new ConsumedProcessInterfacesView(), "2");
         print(service, new LogEntryView(), "%");

         // Built on a file path rather than a JNDI name, so this service reads Billing.xml itself
         // and not the copy stored in string_data.
         IModel billing = new ProcessModelQueryServiceEJB(billingFile.toString()).getModel(null);
         System.out.println("Model file " + billingFile.getFileName() + ": " + billing.getId()
               + ", " + billing.getName() + ", process "
               + billing.findProcessDefinition("Invoice").getName());

         JdbcDataSource dataSource = new JdbcDataSource();
         dataSource.setURL(URL);
         dataSource.setUser("sa");
         // rebind replaces any earlier binding under this name. Without a JNDI provider configured
         // in the environment, this throws a NamingException.
         new InitialContext().rebind("java:comp/env/jdbc/AuditTrail", dataSource);
         // The string starts with the JNDI name bound just above and ends with default, the id of
         // the partition inserted first.
         ProcessModelQueryService modelService = new ProcessModelQueryServiceEJB(
               "java:comp/env/jdbc/AuditTrail||||default");
         System.out.println("Active models through JNDI:");
         for (IModel model : modelService.getActiveModels())
         {
            System.out.println("   " + model.getModelOID() + " " + model.getId() + " "
                  + model.getStringAttribute("carnot:engine:version"));
         }
      }
   }

   /**
    * Stores one Orders version as a model row and a string_data row of XML under the same oid. The
    * XML of the versions differs only in the carnot:engine:version value, which is printed at the
    * end.
    */
   private static void deploy(Connection engine, long oid, String version, long stamp)
         throws SQLException
   {
      execute(engine, "insert into model values (?, 'Orders', 'Order Handling', ?, 0, ?, 0, ?, 1)",
            oid, version, stamp, stamp);
      execute(engine, "insert into string_data values (?, ?, 'model', ?)", oid, oid,
            "<model id='Orders' name='Order Handling'><description>Takes and ships orders"
                  + "</description><attribute name='carnot:engine:version' value='" + version
                  + "'/><implements model='Billing' process='Invoice'/></model>");
   }

   /**
    * Binds the values in order to the 1-based parameters, so their count must match the ? marks;
    * with no values, the SQL runs as given. try-with-resources closes the statement even when
    * execute throws.
    */
   static void execute(Connection engine, String sql, Object... values)
         throws SQLException
   {
      try (PreparedStatement statement = engine.prepareStatement(sql))
      {
         for (int i = 0; i < values.length; i++)
         {
            statement.setObject(i + 1, values[i]);
         }
         statement.execute();
      }
   }

   /**
    * Prints the view's report type with its column labels joined by " | ", then one line for each
    * row that executeQuery returns for these parameters.
    */
   static void print(ProcessDatabaseQueryService service, View view,
         Object... parameters) throws Exception
   {
      ResultSetMetaData metaData = service.getMetaData(view);
      System.out.println(view.getReportType() + ": " + String.join(" | ", metaData.getColumnLabels()));
      for (Object[] row : service.executeQuery(view, parameters))
      {
         System.out.println("   " + Arrays.toString(row));
      }
   }
}
