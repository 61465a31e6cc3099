/*
 * One problem that a validator found, carried only as its message text.
 */
package org.eclipse.stardust.reporting.rt;

public class ValidationProblem {

   private final String message;

   public ValidationProblem(String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }
}
