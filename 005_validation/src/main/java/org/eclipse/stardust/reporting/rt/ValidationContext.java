package org.eclipse.stardust.reporting.rt;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the problems that validators find in a report definition of one query type.
 */
public class ValidationContext {

   private final QueryType queryType;

   private final List<ValidationProblem> validationProblems = new ArrayList<ValidationProblem>();

   public ValidationContext(QueryType queryType) {
      this.queryType = queryType;
   }

   public QueryType queryType() {
      return queryType;
   }

   public void addValidationProblem(ValidationProblem problem) {
      validationProblems.add(problem);
   }

   public List<ValidationProblem> getValidationProblems() {
      return validationProblems;
   }
}
