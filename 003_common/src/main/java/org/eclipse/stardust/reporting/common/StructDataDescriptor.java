package org.eclipse.stardust.reporting.common;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.eclipse.stardust.engine.api.query.DataPrefetchHint;

/**
 * Provides the columns of a structured data, one {@link StructDataColumn} per XPath; the provider
 * is named after the data.
 */
public class StructDataDescriptor extends AbstractColumnProvider
{
   private final String dataId;

   private final String modelId;

   /**
    * @param dataPrefetchHint names the data as "{modelId}dataId", or "dataId" for every model
    */
   public StructDataDescriptor(View view, DataPrefetchHint dataPrefetchHint)
   {
      super(view, QName.valueOf(dataPrefetchHint.getDataID()).getLocalPart());
      QName data = QName.valueOf(dataPrefetchHint.getDataID());
      this.dataId = data.getLocalPart();
      this.modelId = data.getNamespaceURI();
   }

   public String getDataId()
   {
      return dataId;
   }

   public String getModelId()
   {
      return modelId;
   }

   public String getXMLSpecification()
   {
      StringBuffer xml = new StringBuffer();
      xml.append("<").append(TAG_NAME).append(" type='").append(getClass().getName()) //$NON-NLS-1$ //$NON-NLS-2$
            .append("' name='").append(getName()).append("'>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      xml.append("<property name='dataID'>").append(dataId).append("</property>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      xml.append("<property name='modelID'>").append(modelId).append("</property>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      for (Iterator i = getGroupColumns().iterator(); i.hasNext();)
      {
         xml.append(((GroupColumn) i.next()).getXMLSpecification());
      }
      return xml.append("</").append(TAG_NAME).append(">\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
   }
}
