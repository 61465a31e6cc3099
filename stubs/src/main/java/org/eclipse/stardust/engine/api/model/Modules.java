/*
 * Stand-in for the process engine's list of licensed modules; only the report designer is named.
 */
package org.eclipse.stardust.engine.api.model;

public enum Modules
{
   REPORT_DESIGNER
}
