/*
 * getLogger wraps a java.util.logging logger in a new adapter on each call, and error given a
 * Throwable logs it with its stack trace.
 */
package org.eclipse.stardust.common.log;

import java.util.logging.Level;

/**
 * Stand-in for the process engine's log manager: loggers write to java.util.logging, debug as
 * FINE, info as INFO and error as SEVERE.
 */
public class LogManager
{
   public static Logger getLogger(String category)
   {
      return new JulLogger(java.util.logging.Logger.getLogger(category));
   }

   private static class JulLogger implements Logger
   {
      private final java.util.logging.Logger logger;

      JulLogger(java.util.logging.Logger logger)
      {
         this.logger = logger;
      }

      public boolean isDebugEnabled()
      {
         return logger.isLoggable(Level.FINE);
      }

      public void debug(Object message)
      {
         logger.fine(String.valueOf(message));
      }

      public boolean isInfoEnabled()
      {
         return logger.isLoggable(Level.INFO);
      }

      public void info(Object message)
      {
         logger.info(String.valueOf(message));
      }

      public void error(Object message)
      {
         if (message instanceof Throwable)
         {
            error(message, (Throwable) message);
         }
         else
         {
            logger.severe(String.valueOf(message));
         }
      }

      public void error(Object message, Throwable throwable)
      {
         logger.log(Level.SEVERE, String.valueOf(message), throwable);
      }
   }

   private LogManager()
   {
   }
}
