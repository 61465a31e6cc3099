package org.eclipse.stardust.common.log;

/**
 * Stand-in for the process engine's logger lookup: one logger per class, from the log manager.
 */
public class LogUtils
{
   public static Logger getLogger(Class type)
   {
      return LogManager.getLogger(type.getName());
   }

   private LogUtils()
   {
   }
}
