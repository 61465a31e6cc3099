/*
 * Tests ReportFilterValidator on state filters. Values outside the query type's state list are
 * reported together in one message, and alive passes for every query type. Filters on other
 * dimensions and empty value lists give no problem.
 */
package org.eclipse.stardust.reporting.rt.util.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.stardust.reporting.rt.QueryType;
import org.eclipse.stardust.reporting.rt.ValidationContext;
import org.eclipse.stardust.reporting.rt.mapping.ReportFilter;
import org.junit.jupiter.api.Test;

class ReportFilterValidatorTest {

   /**
    * A fresh context for each call, so each check sees only its own problems.
    */
   private ValidationContext validate(QueryType type, ReportFilter filter) {
      ValidationContext context = new ValidationContext(type);
      new ReportFilterValidator().validate(context, filter);
      return context;
   }

   @Test
   void illegalStatesAreReportedAndTheFilterKeepsItsValues() {
      // A mutable list, so the last assertion can show that validation leaves the values as they
      // were given.
      List<String> values = new ArrayList<String>(Arrays.asList("alive", "completed", "suspended", "X"));
      ValidationContext context = validate(QueryType.PROCESS_INSTANCE,
            new ReportFilter(2, "state", values));

      assertEquals(1, context.getValidationProblems().size());
      // Illegal values appear in their given order; alive and completed are not among them.
      assertEquals("Report Filter with index 2 contains illegal state(s): [suspended, X].",
            context.getValidationProblems().get(0).getMessage());
      assertEquals(Arrays.asList("alive", "completed", "suspended", "X"), values);

      // suspended is an activity instance state
      assertTrue(validate(QueryType.ACTIVITY_INSTANCE,
            new ReportFilter(2, "state", Arrays.asList("suspended", "created"))).getValidationProblems().isEmpty());
   }

   @Test
   void aliveIsValidForEveryQueryType() {
      // The type's name labels a failure, so it shows which query type rejected alive.
      for (QueryType type : QueryType.values()) {
         assertTrue(validate(type, new ReportFilter(0, "state", Arrays.asList("alive")))
               .getValidationProblems().isEmpty(), type.name());
      }
   }

   @Test
   void otherFiltersAndEmptyValueListsGiveNoProblem() {
      assertTrue(validate(QueryType.PROCESS_INSTANCE,
            new ReportFilter(1, "processId", Arrays.asList("X"))).getValidationProblems().isEmpty());
      assertTrue(validate(QueryType.PROCESS_INSTANCE,
            new ReportFilter(1, "state", new ArrayList<String>())).getValidationProblems().isEmpty());
   }
}
