package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import java.util.Map;

/**
 * Exposes the entries of a plain map whose keys carry a common prefix, so a property page can use
 * a map the same way it uses a model element.
 */
public class AttributeAccessForMap implements AttributeAccessAdapter
{
   Map map;

   String prefix;

   /**
    * 
    * @param map
    * @param prefix
    *           prefix that is used in map to denote attributes belonging to some (single?)
    *           zustandard
    */
   public AttributeAccessForMap(Map map, String prefix)
   {
      super();
      this.map = map;
      this.prefix = prefix;
   }

   /**
    * Looks up prefix + key, so "duration:" and "unit" read the entry "duration:unit"; a missing
    * key or a null value yields defaultValue, and a value that is not a String fails the cast.
    */
   public String getAttibute(String key, String defaultValue)
   {
      String result = (String) map.get(prefix + key);
      return null != result ? result : defaultValue;
   }

   public void setAttibute(String key, String value)
   {
      // Writes under the same prefixed key that getAttibute reads.
      map.put(prefix + key, value);
   }

   public void fireNotificationEvent()
   {
      // currently not needed
   }

}
