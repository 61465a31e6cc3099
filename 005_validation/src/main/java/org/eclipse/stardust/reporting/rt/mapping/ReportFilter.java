package org.eclipse.stardust.reporting.rt.mapping;

import java.util.List;

import org.eclipse.stardust.reporting.rt.IValidateable;

/**
 * A filter of a report definition: its position, the dimension it filters on and the values
 * it lets pass.
 */
public class ReportFilter implements IValidateable {

   private final int index;

   private final String dimension;

   private final List<String> listValues;

   public ReportFilter(int index, String dimension, List<String> listValues) {
      this.index = index;
      this.dimension = dimension;
      this.listValues = listValues;
   }

   public int getIndex() {
      return index;
   }

   public String getDimension() {
      return dimension;
   }

   public List<String> getListValues() {
      return listValues;
   }
}
