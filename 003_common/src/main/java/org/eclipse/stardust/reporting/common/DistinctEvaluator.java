package org.eclipse.stardust.reporting.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A distinct evaluator allows to evaluate if all values added via
 * {@link #addValue(Object)} before the last call to {@link #resume()} are equal or not.
 * <p/>
 * #isDistinct() returns true if exactly one distinct value was added, false otherwise.
 */
public class DistinctEvaluator
{
   /**
    * Collects values added since the last resume.
    */
   private Set distinctValues = new HashSet();

   /**
    * Snapshot taken at the last resume; all queries read this set.
    */
   private Set distinctValuesOnResume;

   private boolean resumed;

   public DistinctEvaluator()
   {
      // A new evaluator can be queried at once; it is empty and not distinct.
      resume();
   }

   public void addValue(Object value)
   {
      distinctValues.add(value);
      // Any add, even a duplicate, makes queries throw until the next resume.
      resumed = false;
   }

   public Set getDistinctValues()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.
               ExceptionCallNotallowedAgainstUnresumedDistrinctEvaluator);
      }
      return Collections.unmodifiableSet(distinctValuesOnResume);
   }

   public boolean isDistinct()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.
               ExceptionCallNotallowedAgainstUnresumedDistrinctEvaluator);
      }

      if (distinctValuesOnResume.size() == 1)
      {
         return true;
      }
      return false;
   }

   public boolean isEmpty()
   {
      if ( !resumed)
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.
               ExceptionCallNotallowedAgainstUnresumedDistrinctEvaluator);
      }

      return distinctValuesOnResume.isEmpty();
   }

   /**
    * Swaps in a fresh set, so values added afterwards never change the snapshot.
    */
   public void resume()
   {
      distinctValuesOnResume = distinctValues;
      distinctValues = new HashSet();
      resumed = true;
   }
}
