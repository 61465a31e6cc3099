package org.eclipse.stardust.engine.api.query;

/**
 * Stand-in for the process engine's hint that a query fetches a data value with its rows.
 */
public class DataPrefetchHint
{
   private final String dataId;

   private final String attributeName;

   /**
    * @param dataId the data id, "{modelId}dataId" for the data of one model
    * @param attributeName the XPath of a structured data's leaf, or null
    */
   public DataPrefetchHint(String dataId, String attributeName)
   {
      this.dataId = dataId;
      this.attributeName = attributeName;
   }

   public String getDataID()
   {
      return dataId;
   }

   public String getAttributeName()
   {
      return attributeName;
   }
}
