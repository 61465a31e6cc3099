package org.eclipse.stardust.reporting.oda.jdbc.ui.util;

/**
 * A JDBC driver the program can load: its class, how it is shown and its URL template ("" when
 * none is known).
 */
public class JDBCDriverInformation
{
   private final String driverClassName;
   private final String displayString;
   private final String urlFormat;

   public JDBCDriverInformation(String driverClassName, String displayString, String urlFormat)
   {
      this.driverClassName = driverClassName;
      this.displayString = displayString;
      this.urlFormat = urlFormat;
   }

   public String getDriverClassName()
   {
      return driverClassName;
   }

   public String getDisplayString()
   {
      return displayString;
   }

   public String getUrlFormat()
   {
      return urlFormat;
   }
}
