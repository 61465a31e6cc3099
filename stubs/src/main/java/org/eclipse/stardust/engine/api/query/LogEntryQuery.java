package org.eclipse.stardust.engine.api.query;

/**
 * Stand-in for the process engine's query for log entries; the reports name only its type.
 */
public class LogEntryQuery
{
}
