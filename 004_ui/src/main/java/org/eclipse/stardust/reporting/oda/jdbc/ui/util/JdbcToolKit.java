package org.eclipse.stardust.reporting.oda.jdbc.ui.util;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Lists the JDBC drivers available to the program.
 */
public class JdbcToolKit
{
   private static final Map URL_FORMATS = new HashMap();

   static
   {
      URL_FORMATS.put("org.h2.Driver", "jdbc:h2:<database>"); //$NON-NLS-1$ //$NON-NLS-2$
      URL_FORMATS.put("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:<database>"); //$NON-NLS-1$ //$NON-NLS-2$
      URL_FORMATS.put("org.postgresql.Driver", "jdbc:postgresql://<host>:<port>/<database>"); //$NON-NLS-1$ //$NON-NLS-2$
      URL_FORMATS.put("com.mysql.cj.jdbc.Driver", "jdbc:mysql://<host>:<port>/<database>"); //$NON-NLS-1$ //$NON-NLS-2$
      URL_FORMATS.put("oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@<host>:<port>:<sid>"); //$NON-NLS-1$ //$NON-NLS-2$
      URL_FORMATS.put("com.ibm.db2.jcc.DB2Driver", "jdbc:db2://<host>:<port>/<database>"); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * Outside the report designer the ODA plug-in has no driver folder: the drivers are those that
    * the program's class path registers, shown as class name and version, with the URL template
    * where one is known.
    */
   public static List getJdbcDriversFromODADir(String odaPluginId)
   {
      List drivers = new ArrayList();
      for (Iterator i = ServiceLoader.load(Driver.class).iterator(); i.hasNext();)
      {
         Driver driver = (Driver) i.next();
         String className = driver.getClass().getName();
         String urlFormat = (String) URL_FORMATS.get(className);
         drivers.add(new JDBCDriverInformation(className, className + " (" //$NON-NLS-1$
               + driver.getMajorVersion() + "." + driver.getMinorVersion() + ")", //$NON-NLS-1$ //$NON-NLS-2$
               urlFormat == null ? "" : urlFormat)); //$NON-NLS-1$
      }
      return drivers;
   }
}
