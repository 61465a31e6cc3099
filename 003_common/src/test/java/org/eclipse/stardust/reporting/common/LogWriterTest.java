/*
 * Checks that LogWriter.getInstance writes to the named file in the directory given by the
 * Logging.Directory system property. Each line holds the level, a millisecond timestamp, the
 * message and the source in brackets. A second call appends a second line, and a null message is
 * written as null even when a throwable is passed.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest
{
   @TempDir
   Path directory;

   @Test
   void aLineGoesToTheFileOfItsNameInTheLoggingDirectory() throws Exception
   {
      System.setProperty("Logging.Directory", directory.toString());

      LogWriter.getInstance("reports.log").log("ModelReports", "INFO", "3 rows", null);

      String line = Files.readString(directory.resolve("reports.log")).trim();
      assertTrue(line.matches(
            "INFO \\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} 3 rows \\[ModelReports\\]"), line);

      // no message at all, not even the throwable's
      LogWriter.getInstance("reports.log").log("ModelReports", "ERROR", null,
            new IllegalStateException());
      line = Files.readAllLines(directory.resolve("reports.log")).get(1);
      assertTrue(line.matches("ERROR .* null \\[ModelReports\\]"), line);
   }
}
