package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.reporting.common.worktime.DefaultWorktimeCalculator;
import org.eclipse.stardust.reporting.common.worktime.IWorktimeCalculator;

/**
 * Creates the services that run reports on a process database.
 */
public class QueryServiceFactory
{
   private static final Logger log = LogUtils.getLogger(QueryServiceFactory.class);

   private static final QueryServiceFactory instance = new QueryServiceFactory();

   public static QueryServiceFactory getInstance()
   {
      return instance;
   }

   /**
    * Connects through the data source of the JNDI name when one is given, else through the
    * driver, URL, user and password, and finds the partition (the only one when no id is given).
    * 
    * @param worktimeCalculatorClassName an IWorktimeCalculator class; empty for the default one
    * @throws CreateException when the database cannot be reached, the partition does not exist
    *            or the calculator cannot be created
    */
   public ProcessDatabaseQueryService createProcessDatabaseQueryService(String jndiName,
         String driverClassName, String url, String user, String password, String partitionId,
         String defaultSchema, String schemaPatterns, String worktimeCalculatorClassName)
         throws CreateException
   {
      Connection connection = null;
      try
      {
         if (StringUtils.isNotEmpty(jndiName))
         {
            connection = ((DataSource) new InitialContext().lookup(jndiName)).getConnection();
         }
         else
         {
            if (StringUtils.isNotEmpty(driverClassName))
            {
               Class.forName(driverClassName);
            }
            connection = DriverManager.getConnection(url, user, password);
         }
         IWorktimeCalculator worktimeCalculator = StringUtils.isEmpty(worktimeCalculatorClassName)
               ? new DefaultWorktimeCalculator()
               : (IWorktimeCalculator) Class.forName(worktimeCalculatorClassName)
                     .getDeclaredConstructor().newInstance();
         return new ProcessDatabaseQueryServiceImpl(connection, partitionId, defaultSchema,
               schemaPatterns, worktimeCalculator);
      }
      catch (Exception e)
      {
         log.error(e);
         if (connection != null)
         {
            try
            {
               connection.close();
            }
            catch (SQLException x)
            {
               log.error(x);
            }
         }
         CreateException createException = new CreateException(e.getMessage());
         createException.initCause(e);
         throw createException;
      }
   }

   private QueryServiceFactory()
   {
   }
}
