/*
 * Declares an empty class with no fields or methods.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

public class FileText
{
}
