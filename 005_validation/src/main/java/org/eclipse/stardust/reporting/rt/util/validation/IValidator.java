package org.eclipse.stardust.reporting.rt.util.validation;

import org.eclipse.stardust.reporting.rt.IValidateable;
import org.eclipse.stardust.reporting.rt.ValidationContext;

/**
 * Checks one part of a report definition and adds what it finds to the context.
 */
public interface IValidator {

   void validate(ValidationContext validationContext, IValidateable validateable);
}
