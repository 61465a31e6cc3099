package org.eclipse.stardust.reporting.rt.util;

import org.eclipse.stardust.reporting.rt.mapping.ReportFilter;

public class FilterUtils {

   /** The dimension of filters on the state of process or activity instances. */
   public static final String STATE_DIMENSION = "state";

   /** Process instance states, as the audit trail keeps them. */
   public static final String[] VALID_PI_FILTER_STATES = {
         "active", "completed", "aborted", "interrupted"};

   /** Activity instance states, as the audit trail keeps them. */
   public static final String[] VALID_AI_FILTER_STATES = {
         "created", "active", "completed", "interrupted", "suspended", "aborted"};

   public static boolean isStateFilter(ReportFilter filter) {
      return STATE_DIMENSION.equals(filter.getDimension());
   }
}
