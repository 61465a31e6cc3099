package org.eclipse.stardust.reporting.rt;

public class Constants {

   /**
    * Filter values with a fixed meaning.
    */
   public enum FilterConstants {
      /** Every instance that has not ended yet; valid in every state filter. */
      ALIVE("alive");

      private final String id;

      private FilterConstants(String id) {
         this.id = id;
      }

      public String getId() {
         return id;
      }
   }
}
