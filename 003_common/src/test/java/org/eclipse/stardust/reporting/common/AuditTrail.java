/*
 * Creates a fresh in-memory H2 database for each instance, loads the audit trail schema script
 * from the classpath and adds partition 1 "default". Tests then fill rows through execute or
 * deployModel and open a query service on the same URL with createService. The connection held
 * here keeps the in-memory database alive, so close ends it.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.ejb.CreateException;

/**
 * An in-memory H2 audit trail built from the engine stand-in's schema, with one partition
 * "default" (oid 1); the rows are the engine's part.
 */
public class AuditTrail implements AutoCloseable
{
   /**
    * The H2 settings under which the reporting SQL runs unchanged.
    */
   public static final String SETTINGS = ";DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION";

   /**
    * Counts instances so that each one gets its own database name and tests never see each other's
    * rows.
    */
   private static int count;

   /**
    * The field is set before the constructor body runs, so the counter rises once per instance;
    * createService uses this URL to reach the same database.
    */
   public final String url = "jdbc:h2:mem:audittrail" + (++count) + SETTINGS;

   public final Connection connection;

   public AuditTrail() throws SQLException
   {
      connection = DriverManager.getConnection(url, "sa", "");
      // Runs before the partition insert, which needs the table that the script creates.
      execute("RUNSCRIPT FROM 'classpath:/org/eclipse/stardust/engine/audit-trail.sql'");
      execute("insert into partition values (1, 'default')");
   }

   public void execute(String sql, Object... values) throws SQLException
   {
      try (PreparedStatement statement = connection.prepareStatement(sql))
      {
         for (int i = 0; i < values.length; i++)
         {
            // JDBC parameters are numbered from 1, hence i + 1.
            statement.setObject(i + 1, values[i]);
         }
         statement.execute();
      }
   }

   /**
    * A model row of partition 1 and its XML in string_data, with the content's elements.
    */
   public void deployModel(long oid, String id, String name, String version, boolean disabled,
         long validFrom, long deploymentStamp, String... content) throws SQLException
   {
      // validTo is always 0 and the partition always 1; disabled is written as 1 or 0.
      execute("insert into model (oid, id, name, version, disabled, validFrom, validTo,"
            + " deploymentStamp, partition) values (?, ?, ?, ?, ?, ?, 0, ?, 1)", oid, id, name,
            version, disabled ? 1 : 0, validFrom, deploymentStamp);
      // The model oid fills both of the first two values, which ties the XML row to its model row.
      execute("insert into string_data values (?, ?, 'model', ?)", oid, oid,
            modelXml(id, name, version, content));
   }

   public static String modelXml(String id, String name, String version, String... content)
   {
      return "<model id='" + id + "' name='" + name + "'><description>" + name
            + " processes</description><attribute name='carnot:engine:version' value='"
            + version + "'/>" + String.join("", content) + "</model>";
   }

   public ProcessDatabaseQueryService createService(String partitionId) throws CreateException
   {
      return QueryServiceFactory.getInstance().createProcessDatabaseQueryService(null,
            "org.h2.Driver", url, "sa", "", partitionId, null, "public", null);
   }

   public void close() throws SQLException
   {
      connection.close();
   }
}
