/*
 * Supplies default attribute values as strings, looked up by attribute id in a static map that is
 * filled on the first lookup. Distribution-specific ids are built by getFullAttributName, so
 * callers must use the same key form to reach those defaults.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import java.util.HashMap;
import java.util.Map;

public class DistributionUtils
{

   static Map defaultValues;

   public static String getFullAttributName(String distributionTypeId, String attributName)
   {
      // For example, type "1001" and name "distribution:mju" give
      // "distribution:type:1001:distribution:mju".
      return "distribution:type:" + distributionTypeId + ":" + attributName;
   }

   public static String getDefaultFor(String attributeId)
   {
      if (null == defaultValues)
      {
         initializeDefaultValues();
      }

      // Returns null for ids not in the map, and also for the points key, which is stored with a
      // null value.
      return (String) defaultValues.get(attributeId);
   }

   private static void initializeDefaultValues()
   {
      defaultValues = new HashMap();
      
      defaultValues.put("fromAuditTrail", "false");
      defaultValues.put("duration:fromAuditTrail", "false");
      defaultValues.put("availability:fromAuditTrail", "false");
      defaultValues.put("duration:unit", "SECOND");
      defaultValues.put("efficiencyrate", "100.0");

      defaultValues.put(getFullAttributName("1002", "distribution:lambda"), "0");
      defaultValues.put(getFullAttributName("1001", "distribution:mju"), "0");
      defaultValues.put(getFullAttributName("1001", "distribution:sigma"), "0");
      defaultValues.put(getFullAttributName("1003", "distribution:startPoint"), "0");
      defaultValues.put(getFullAttributName("1003", "distribution:endPoint"), "0");
      defaultValues.put(getFullAttributName("1004", "distribution:endPoint"), "1");
      defaultValues.put(getFullAttributName("1004", "distribution:points"), null);
      
      defaultValues.put("availability", "1.0");
      defaultValues.put("probability", "1.0");
   }

}
