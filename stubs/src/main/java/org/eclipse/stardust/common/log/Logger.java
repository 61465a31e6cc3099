package org.eclipse.stardust.common.log;

/**
 * Stand-in for the process engine's logger type.
 */
public interface Logger
{
   boolean isDebugEnabled();

   void debug(Object message);

   boolean isInfoEnabled();

   void info(Object message);

   void error(Object message);

   void error(Object message, Throwable throwable);
}
