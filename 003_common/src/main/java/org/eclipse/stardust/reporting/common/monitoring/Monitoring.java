package org.eclipse.stardust.reporting.common.monitoring;

import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;

/**
 * Traces the SQL that reports run: every statement at debug level, slow ones at info level.
 */
public class Monitoring
{
   /**
    * Statements that take longer (in milliseconds) count as slow.
    */
   private static final long SLOW_SQL_THRESHOLD = 1000;

   private static final Logger log = LogUtils.getLogger(Monitoring.class);

   public static void traceSql(String sql)
   {
      if (log.isDebugEnabled())
      {
         log.debug("SQL: " + sql); //$NON-NLS-1$
      }
   }

   public static void traceSlowSql(long start, long end, String sql)
   {
      if (end - start > SLOW_SQL_THRESHOLD && log.isInfoEnabled())
      {
         log.info("Slow SQL (" + (end - start) + " ms): " + sql); //$NON-NLS-1$ //$NON-NLS-2$
      }
   }

   private Monitoring()
   {
   }
}
