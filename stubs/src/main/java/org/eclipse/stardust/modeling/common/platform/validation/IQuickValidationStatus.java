/*
 * Stand-in for the process modeler's quick validation status: only the two states the
 * simulation property pages set.
 */
package org.eclipse.stardust.modeling.common.platform.validation;

public interface IQuickValidationStatus
{
   IQuickValidationStatus OK = new IQuickValidationStatus()
   {
   };

   IQuickValidationStatus ERRORS = new IQuickValidationStatus()
   {
   };
}
