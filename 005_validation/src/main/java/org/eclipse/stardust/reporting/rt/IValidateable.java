package org.eclipse.stardust.reporting.rt;

/**
 * A part of a report definition that validators are asked to check.
 */
public interface IValidateable {
}
