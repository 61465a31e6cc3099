package org.eclipse.stardust.engine.api.runtime;

/**
 * Stand-in for the process engine's quality assurance helpers; only the state an activity
 * instance without quality assurance has.
 */
public class QualityAssuranceUtils
{
   public static enum QualityAssuranceState
   {
      NO_QUALITY_ASSURANCE
   }

   private QualityAssuranceUtils()
   {
   }
}
