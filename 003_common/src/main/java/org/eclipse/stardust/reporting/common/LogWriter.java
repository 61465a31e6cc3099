/*
 * Writes timestamped log lines to files in a logging directory, sharing one writer per file name.
 * On the first request for a name, getInstance creates the directory and the file and caches the
 * writer in a static map; later requests for that name return the cached writer. If the file
 * cannot be opened, a writer with no stream is still cached: isActive then reports false and log
 * calls do nothing.
 */
package org.eclipse.stardust.reporting.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.stardust.common.config.Parameters;

public class LogWriter
{
   
   /**
    * Maps each log file name to its writer; accessed only inside the synchronized getInstance.
    */
   private static final Map loggerMap = new HashMap();
   private final PrintStream out;
   private DateFormat dateFormat;
   
   protected LogWriter (PrintStream out)
   {
      // SimpleDateFormat is not thread-safe, which is why log is synchronized.
      this.dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS");
      this.out = out;
   }
   
   public static synchronized LogWriter getInstance(String logFileName)
   {
      LogWriter logger = (LogWriter) loggerMap.get(logFileName);

      if (null == logger)
      {
         PrintStream printStream = null;
         String fileName = null;
         try
         {
            Parameters params = Parameters.instance();
            // The directory comes from the Logging.Directory setting and defaults to a log folder
            // under the user's home directory.
            String defaultLoggingDir = System.getProperty("user.home") + "/log";
            String loggingDirectory = params.getString("Logging.Directory", defaultLoggingDir);
            
            File file = new File(loggingDirectory);
            
            if (!file.exists() && !file.mkdirs())
            { // failed creating directory.
               printWarning(fileName, null);
            }
            else
            { // directory exists or was created.
               fileName = loggingDirectory + "/" + logFileName;
               // FileOutputStream replaces any existing file of that name rather than appending to
               // it.
               FileOutputStream out = new FileOutputStream(fileName);
               printStream = new PrintStream(new BufferedOutputStream(out));
               System.out.println("Created logfile: " + fileName);
            }
         }
         catch (FileNotFoundException e)
         {
            printWarning(fileName, e);
         }
         catch (SecurityException e)
         {
            printWarning(fileName, e);
         }
         
         // Reached after a failure too, with a null stream, so the failed name stays cached and
         // later calls do not try again.
         logger = new LogWriter(printStream);
         loggerMap.put(logFileName, logger);
      }
      
      return logger;
   }
   
   /**
    * The message goes to standard output and the stack trace to standard error, since the log file
    * itself is not available.
    */
   private static void printWarning(String file, Throwable t)
   {
      StringBuffer stringBuffer = new StringBuffer(100);
      stringBuffer.append("Failed creating logfile: ").append(file);
      if (null != t)
      {
         stringBuffer.append(" ").append(t);
      }
      System.out.println(stringBuffer.toString());
      if (null != t)
      {
         t.printStackTrace();
      }
   }
   
   /**
    * True only when a stream was opened.
    */
   public boolean isActive()
   {
      if (null != out)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * A line has the form "<level> <yyyy:MM:dd HH:mm:ss.SSS> <msg> [<scope>]", followed by the
    * stack trace if one is given. A null msg is replaced by the throwable's message, or by "null"
    * when there is no throwable or it has no message. Synchronized, as the writer and its date
    * format are shared.
    */
   public synchronized void log(Object scope, String level, Object msg, Throwable t)
   {
      if (null != out)
      {
         if (null == msg)
         {
            if (null != t)
            {
               msg = t.getMessage();
            }
            else
            {
               msg = "null";
            }
         }
         
         out.print(level);
         out.print(" ");
         out.print(dateFormat.format(new Date()));
         out.print(" ");
         out.print(msg);
         out.print(" [");
         out.print(scope);
         out.print("]");
         out.println();
         if (null != t)
         {
            t.printStackTrace(out);
         }
         out.flush();
      }
   }

}
