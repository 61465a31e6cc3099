package org.eclipse.stardust.engine.core.struct;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the process engine's lookup of typed XPaths by path.
 */
public class ClientXPathMap
{
   private final Map<String, TypedXPath> xPaths = new HashMap<String, TypedXPath>();

   public ClientXPathMap(Set<TypedXPath> allXPaths)
   {
      for (TypedXPath xPath : allXPaths)
      {
         xPaths.put(xPath.getXPath(), xPath);
      }
   }

   public TypedXPath getXPath(String xPath)
   {
      return xPaths.get(xPath);
   }
}
