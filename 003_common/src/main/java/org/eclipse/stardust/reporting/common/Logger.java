/*
 * A reporting logger type that adds nothing to the platform Logger interface.
 */
package org.eclipse.stardust.reporting.common;

public interface Logger extends org.eclipse.stardust.common.log.Logger
{
}
