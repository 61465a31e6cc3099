package org.eclipse.stardust.engine.core.struct;

/**
 * Stand-in for the process engine's typed XPath: a path of a structured type, its parent and
 * whether it is a list.
 */
public class TypedXPath
{
   private final String xPath;

   private final TypedXPath parentXPath;

   private final boolean list;

   public TypedXPath(String xPath, TypedXPath parentXPath, boolean list)
   {
      this.xPath = xPath;
      this.parentXPath = parentXPath;
      this.list = list;
   }

   public String getXPath()
   {
      return xPath;
   }

   public TypedXPath getParentXPath()
   {
      return parentXPath;
   }

   public boolean isList()
   {
      return list;
   }
}
