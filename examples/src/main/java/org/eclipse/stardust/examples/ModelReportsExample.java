package org.eclipse.stardust.examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

import org.eclipse.stardust.reporting.common.ActiveModelsView;
import org.eclipse.stardust.reporting.common.ModelDetailsView;
import org.eclipse.stardust.reporting.common.ProcessDatabaseQueryService;
import org.eclipse.stardust.reporting.common.QueryServiceFactory;
import org.eclipse.stardust.reporting.common.ResultSetMetaData;
import org.eclipse.stardust.reporting.common.View;

/**
 * Creates an in-memory audit trail from the engine stand-in's schema, deploys one model in two
 * versions there (the engine's part) and prints the rows of the model reports that the query
 * service runs on it.
 */
public class ModelReportsExample
{
   private static final String URL = "jdbc:h2:mem:example;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION";

   public static void main(String[] args) throws Exception
   {
      try (Connection engine = DriverManager.getConnection(URL, "sa", ""))
      {
         engine.createStatement().execute(
               "RUNSCRIPT FROM 'classpath:/org/eclipse/stardust/engine/audit-trail.sql'");
         execute(engine, "insert into partition values (1, 'default')");
         deploy(engine, 1, "1", System.currentTimeMillis() - 86400000L);
         deploy(engine, 2, "2", System.currentTimeMillis());

         ProcessDatabaseQueryService service = QueryServiceFactory.getInstance()
               .createProcessDatabaseQueryService(null, "org.h2.Driver", URL, "sa", "", null,
                     null, null, null);
         print(service, new ActiveModelsView(), "%");
         print(service, new ModelDetailsView(), "Orders");
      }
   }

   private static void deploy(Connection engine, long oid, String version, long stamp)
         throws SQLException
   {
      execute(engine, "insert into model values (?, 'Orders', 'Order Handling', ?, 0, ?, 0, ?, 1)",
            oid, version, stamp, stamp);
      execute(engine, "insert into string_data values (?, ?, 'model', ?)", oid, oid,
            "<model id='Orders' name='Order Handling'><description>Takes and ships orders"
                  + "</description><attribute name='carnot:engine:version' value='" + version
                  + "'/></model>");
   }

   private static void execute(Connection engine, String sql, Object... values)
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

   private static void print(ProcessDatabaseQueryService service, View view,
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
