package org.eclipse.stardust.engine.api.dto;

import java.io.Serializable;

/**
 * Stand-in for the process engine's attributes of an activity instance, which it keeps
 * serialized in a property named after this class.
 */
public class ActivityInstanceAttributes implements Serializable
{
   private static final long serialVersionUID = 1L;

   private final QualityAssuranceResult qualityAssuranceResult;

   public ActivityInstanceAttributes(QualityAssuranceResult qualityAssuranceResult)
   {
      this.qualityAssuranceResult = qualityAssuranceResult;
   }

   public QualityAssuranceResult getQualityAssuranceResult()
   {
      return qualityAssuranceResult;
   }
}
