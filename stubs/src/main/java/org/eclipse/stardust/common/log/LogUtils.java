package org.eclipse.stardust.common.log;

/**
 * Stand-in for the process engine's logger lookup: one logger per class, from the log manager,
 * and debug markers on entering and leaving internal methods.
 */
public class LogUtils
{
   public static Logger getLogger(Class type)
   {
      return LogManager.getLogger(type.getName());
   }

   public static void enterInternal(Logger log, Object message)
   {
      if (log.isDebugEnabled())
      {
         log.debug("===> " + message);
      }
   }

   public static void exitInternal(Logger log, Object message)
   {
      if (log.isDebugEnabled())
      {
         log.debug("<=== " + message);
      }
   }

   private LogUtils()
   {
   }
}
