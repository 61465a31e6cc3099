package org.eclipse.stardust.reporting.common.i18n;

import java.util.Map;

public class LocalizationUtils
{
   /**
    * The label the map holds for the key, else the key itself.
    */
   public static String getLabel(Map<String, String> labels, String key)
   {
      String label = labels.get(key);
      return label == null ? key : label;
   }

   private LocalizationUtils()
   {
   }
}
