/*
 * Checks report filters during validation. Only state filters are examined: their listed states,
 * minus those allowed for the context's query type, are reported together as one validation
 * problem.
 */
package org.eclipse.stardust.reporting.rt.util.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.stardust.reporting.rt.Constants;
import org.eclipse.stardust.reporting.rt.IValidateable;
import org.eclipse.stardust.reporting.rt.QueryType;
import org.eclipse.stardust.reporting.rt.ValidationContext;
import org.eclipse.stardust.reporting.rt.ValidationProblem;
import org.eclipse.stardust.reporting.rt.mapping.ReportFilter;
import org.eclipse.stardust.reporting.rt.util.FilterUtils;

public class ReportFilterValidator implements IValidator {

   public void validate(ValidationContext validationContext, IValidateable validateable) {
      // Other validateables are skipped silently, so this validator can be run over any
      // validateable.
      if ( !(validateable instanceof ReportFilter)) {
         return;
      }

      ReportFilter reportFilter = (ReportFilter) validateable;

      if (FilterUtils.isStateFilter(reportFilter)) {
         validateStateFilter(validationContext, reportFilter);
      }
   }

   private void validateStateFilter(ValidationContext validationContext, ReportFilter reportFilter) {
      // The values are copied so that removing the allowed states leaves only the illegal ones
      // without changing the filter. For example, [a, b] with only a allowed leaves [b].
      List<String> states = new ArrayList<String>(reportFilter.getListValues());

      if (validationContext.queryType() == QueryType.ACTIVITY_INSTANCE) {
         states.removeAll(Arrays.asList(FilterUtils.VALID_AI_FILTER_STATES));
      } else if (validationContext.queryType() == QueryType.PROCESS_INSTANCE) {
         states.removeAll(Arrays.asList(FilterUtils.VALID_PI_FILTER_STATES));
      }

      // alive is always a valid filter
      states.remove(Constants.FilterConstants.ALIVE.getId());

      if ( !states.isEmpty()) {
         // All remaining states go into a single problem, not one problem per state.
         String errorMsg = "Report Filter with index " + reportFilter.getIndex()
               + " contains illegal state(s): " + states + ".";
         validationContext.addValidationProblem(new ValidationProblem(errorMsg));
      }
   }

}
