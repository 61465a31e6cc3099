package org.eclipse.stardust.reporting.common.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.stardust.common.StringUtils;

/**
 * Reads long texts that the audit trail keeps in chunks in string_data, under the oid of the row
 * that owns them.
 */
public class LargeStringResolver
{
   private final Set<Long> oids;

   private final String dataType;

   /**
    * @param dataType the owners' table (string_data.data_type); null or empty for the data values'
    */
   public LargeStringResolver(Set<Long> oids, String dataType)
   {
      this.oids = oids;
      this.dataType = StringUtils.isEmpty(dataType) ? "data_value" : dataType; //$NON-NLS-1$
   }

   /**
    * The text of each owner oid, its chunks joined in oid order; owners without text are left out.
    */
   public Map<Long, String> resolve(Connection connection, String schemaName) throws SQLException
   {
      Map<Long, String> texts = new HashMap<Long, String>();
      if (oids.isEmpty())
      {
         return texts;
      }
      StringBuffer sql = new StringBuffer("select objectid, data from "); //$NON-NLS-1$
      sql.append(StringUtils.isEmpty(schemaName) ? "" : schemaName + ".") //$NON-NLS-1$ //$NON-NLS-2$
            .append("string_data where objectid in ("); //$NON-NLS-1$
      for (int n = 0; n < oids.size(); n++)
      {
         sql.append(n == 0 ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      sql.append(") and data_type = ? order by oid"); //$NON-NLS-1$
      try (PreparedStatement statement = connection.prepareStatement(sql.toString()))
      {
         int index = 1;
         for (Long oid : oids)
         {
            statement.setLong(index++, oid);
         }
         statement.setString(index, dataType);
         try (ResultSet rs = statement.executeQuery())
         {
            while (rs.next())
            {
               String text = texts.get(rs.getLong(1));
               texts.put(rs.getLong(1), text == null ? rs.getString(2) : text + rs.getString(2));
            }
         }
      }
      return texts;
   }
}
