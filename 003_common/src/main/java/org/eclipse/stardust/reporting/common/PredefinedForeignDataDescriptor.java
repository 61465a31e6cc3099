/*
 * Describes a foreign data source of a report view that is identified by a table id rather than a
 * table name, and writes itself out as a columnProvider XML element. It is built either directly
 * from values or from stored properties, where a tableId property takes precedence and a bare
 * tableName falls back to a fixed id. The qualified table name is not stored but looked up through
 * PredefinedForeignDataFactory on each call.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Iterator;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.error.InternalException;

public class PredefinedForeignDataDescriptor extends ForeignDataDescriptor
{

   private static final String PROPERTY_TABLE_NAME = "tableName"; //$NON-NLS-1$
   
   private static final String PROPERTY_TABLE_ID = "tableId"; //$NON-NLS-1$
   
   private String tableId;
   
   public PredefinedForeignDataDescriptor(View view, String name, String tableId, String joinColumnName, boolean useOuterJoins)
   {
      // The base class receives an empty table name; the actual table is resolved from tableId via
      // getQualifiedTableName.
      super(view, name, "", joinColumnName, useOuterJoins); //$NON-NLS-1$
      this.tableId = tableId;
   }

   public PredefinedForeignDataDescriptor(View view, String name, Properties properties)
   {
      super(view, name, properties);
      tableId = properties.getProperty(PROPERTY_TABLE_ID);
      // Fails with InternalException only when both tableId and tableName are empty.
      if (StringUtils.isEmpty(tableId))
      {
         if (StringUtils.isEmpty(properties.getProperty(PROPERTY_TABLE_NAME)))
         {
            throw new InternalException(
                  NLS.bind(
                        ReportingCommon_Messages.TableIdCanNotBeReadForDataSet,
                        name));
         }
         // only a table name is given: fall back to the starting process table id
         tableId = "STARTING_PROCESS_ID"; //$NON-NLS-1$
      }
   }

   /**
    * @see org.eclipse.stardust.reporting.common.ForeignDataDescriptor#getQualifiedTableName()
    */
   public String getQualifiedTableName()
   {
      return PredefinedForeignDataFactory.getTableName(this);
   }

   /**
    * Writes the type as the runtime class name and tableId as a property; null join column names
    * become empty elements, and each group column appends its own XML before the closing tag.
    */
   public String getXMLSpecification()
   {
      StringBuffer buffer = new StringBuffer();
      
      buffer.append("<").append("columnProvider"); //$NON-NLS-1$ //$NON-NLS-2$
      buffer.append(" type='").append(getClass().getName()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
      buffer.append(" name='").append(getName()).append("'>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      
      buffer.append("<property name='qualifiedForeignJoinColumnName'>"); //$NON-NLS-1$
      buffer.append(getQualifiedForeignJoinColumnName() != null ? getQualifiedForeignJoinColumnName() : ""); //$NON-NLS-1$
      buffer.append("</property>\n"); //$NON-NLS-1$
      
      buffer.append("<property name='joinColumnName'>"); //$NON-NLS-1$
      buffer.append(getJoinColumnName() != null ? getJoinColumnName() : ""); //$NON-NLS-1$
      buffer.append("</property>\n"); //$NON-NLS-1$
      
      buffer.append("<property name='useOuterJoin'>"); //$NON-NLS-1$
      buffer.append(isUseOuterJoin());
      buffer.append("</property>\n"); //$NON-NLS-1$

      buffer.append("<property name='") //$NON-NLS-1$
            .append(PROPERTY_TABLE_ID).append("'>").append(getTableId()) //$NON-NLS-1$
            .append("</property>\n"); //$NON-NLS-1$
      
      for (Iterator iter = getGroupColumns().iterator(); iter.hasNext();)
      {
         GroupColumn column = (GroupColumn) iter.next();
         buffer.append(column.getXMLSpecification());
      }
      
      buffer.append("</").append("columnProvider").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      return buffer.toString();
   }

   public String getTableId()
   {
      return tableId;
   }

}
