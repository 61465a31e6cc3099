package org.eclipse.stardust.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the process engine's collection helpers.
 */
public class CollectionUtils
{
   public static <K, V> Map<K, V> newHashMap()
   {
      return new HashMap<K, V>();
   }

   private CollectionUtils()
   {
   }
}
