/*
 * Creates reporting loggers that wrap the platform logger for a category, and writes entry and
 * exit trace lines through them. getLogger turns a class, a string or any other object into a
 * category name. enterApi and exitApi log with arrows at info level, while enterInternal and
 * exitInternal do the same at debug level.
 */
package org.eclipse.stardust.reporting.common;

import org.eclipse.stardust.common.log.LogManager;

public class LogUtils
{
   public static org.eclipse.stardust.reporting.common.Logger getLogger(Object scope)
   {
      String category = null;
      if (scope instanceof Class)
      {
         category = ((Class) scope).getName();
      }
      else if (scope instanceof String)
      {
         category = (String) scope;
      }
      else
      {
         // Any other scope uses its toString, so a null scope throws a NullPointerException here.
         category = scope.toString();
      }
      
      org.eclipse.stardust.common.log.Logger baseLogger = LogManager.getLogger(category);
      org.eclipse.stardust.reporting.common.Logger logger = new ReportingLogger(baseLogger);
      return logger;
   }
   
   /**
    * Behaves exactly like the one-argument form; the level argument has no effect.
    */
   public static org.eclipse.stardust.reporting.common.Logger getLogger(Object scope, String level)
   {
      // the level is currently ignored
      return getLogger(scope);
   }
   
   
   /**
    * The message is concatenated only when info is enabled, so disabled logging builds no strings.
    */
   public static void enterApi(org.eclipse.stardust.reporting.common.Logger log, Object msg)
   {
      if (log.isInfoEnabled())
      {
         log.info("API ===> " + msg);
      }
   }
   
   public static void exitApi(org.eclipse.stardust.reporting.common.Logger log, Object msg)
   {
      if (log.isInfoEnabled())
      {
         log.info("API <=== " + msg);
      }
   }

   public static void enterInternal(org.eclipse.stardust.reporting.common.Logger log, Object msg)
   {
      if (log.isDebugEnabled())
      {
         log.debug("===> " + msg);
      }
   }
   
   public static void exitInternal(org.eclipse.stardust.reporting.common.Logger log, Object msg)
   {
      if (log.isDebugEnabled())
      {
         log.debug("<=== " + msg);
      }
   }
   
   private LogUtils()
   {
      // utility class
   }

}
