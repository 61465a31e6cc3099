/*
 * Runs ReportFilterValidator on a state filter with the values completed and suspended in a
 * process-instance context, then prints each problem message the context collected.
 */
package org.eclipse.stardust.examples;

import java.util.Arrays;

import org.eclipse.stardust.reporting.rt.QueryType;
import org.eclipse.stardust.reporting.rt.ValidationContext;
import org.eclipse.stardust.reporting.rt.ValidationProblem;
import org.eclipse.stardust.reporting.rt.mapping.ReportFilter;
import org.eclipse.stardust.reporting.rt.util.validation.ReportFilterValidator;

/**
 * Validates a process-instance state filter with one legal and one illegal state.
 */
public class ReportFilterValidationExample
{
   public static void main(String[] args)
   {
      ReportFilter filter = new ReportFilter(0, "state", Arrays.asList("completed", "suspended"));
      ValidationContext context = new ValidationContext(QueryType.PROCESS_INSTANCE);
      new ReportFilterValidator().validate(context, filter);

      System.out.println("Filter " + filter.getListValues() + " on process instances:");
      // Problems gather in the context, not in a return value, so a filter with no problems prints
      // the heading alone.
      for (ValidationProblem problem : context.getValidationProblems())
      {
         System.out.println("  " + problem.getMessage());
      }
   }
}
