/*
 * Kinds of report query: over process instances or over activity instances.
 */
package org.eclipse.stardust.reporting.rt;

public enum QueryType {
   PROCESS_INSTANCE, ACTIVITY_INSTANCE
}
