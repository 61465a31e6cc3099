/*
 * Subtype of IDataColumn that declares no methods of its own.
 */
package org.eclipse.stardust.reporting.common;

public interface IDataPrefetchColumn extends IDataColumn
{

}
