package org.eclipse.stardust.engine.api.dto;

import java.io.Serializable;
import java.util.Set;

import org.eclipse.stardust.engine.api.model.QualityAssuranceCode;

/**
 * Stand-in for the process engine's outcome of a quality assurance check: its state and the codes
 * of the faults found.
 */
public class QualityAssuranceResult implements Serializable
{
   private static final long serialVersionUID = 1L;

   public static enum ResultState
   {
      ACCEPTED, REJECTED
   }

   private final ResultState qualityAssuranceState;

   private final Set<QualityAssuranceCode> qualityAssuranceCodes;

   public QualityAssuranceResult(ResultState qualityAssuranceState,
         Set<QualityAssuranceCode> qualityAssuranceCodes)
   {
      this.qualityAssuranceState = qualityAssuranceState;
      this.qualityAssuranceCodes = qualityAssuranceCodes;
   }

   public ResultState getQualityAssuranceState()
   {
      return qualityAssuranceState;
   }

   public Set<QualityAssuranceCode> getQualityAssuranceCodes()
   {
      return qualityAssuranceCodes;
   }
}
