package org.eclipse.stardust.reporting.common;

/**
 * A data column over one leaf, given by its XPath, of a structured data.
 */
public abstract class StructDataColumn extends GroupColumn implements IDataColumn
{
   private final String xpath;

   protected StructDataColumn(View view, String name, String label, Class type, String xpath)
   {
      super(view, name, label, type, false);
      this.xpath = xpath;
   }

   public String getXpath()
   {
      return xpath;
   }
}
