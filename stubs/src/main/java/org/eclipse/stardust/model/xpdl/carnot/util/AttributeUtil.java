package org.eclipse.stardust.model.xpdl.carnot.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.stardust.model.xpdl.carnot.IExtensibleElement;

/**
 * Stand-in for the modeler's attribute utility: the attributes of each element are kept in a map
 * of their own. Setting null removes an attribute.
 */
public class AttributeUtil
{
   private static final Map<IExtensibleElement, Map<String, String>> ATTRIBUTES = new WeakHashMap<>();

   public static String getAttributeValue(IExtensibleElement element, String name)
   {
      Map<String, String> attributes = ATTRIBUTES.get(element);
      return attributes == null ? null : attributes.get(name);
   }

   public static void setAttribute(IExtensibleElement element, String name, String value)
   {
      Map<String, String> attributes = ATTRIBUTES.computeIfAbsent(element, e -> new HashMap<>());
      if (value == null)
      {
         attributes.remove(name);
      }
      else
      {
         attributes.put(name, value);
      }
   }
}
