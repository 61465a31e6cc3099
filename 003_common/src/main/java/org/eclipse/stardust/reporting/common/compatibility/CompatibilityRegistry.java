package org.eclipse.stardust.reporting.common.compatibility;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Maps a stored worktime calculator id to the id of its current contribution. A calculator may
 * be stored by its class name, the form the query service takes; that name maps to the unique id
 * of the extension contributing the class. Any other id is returned unchanged.
 */
public class CompatibilityRegistry
{
   private static final String WORKTIME_CALCULATOR_POINT = "org.eclipse.stardust.reporting.common.worktimeCalculator"; //$NON-NLS-1$

   public static String get(String storedExtensionId)
   {
      IExtension[] extensions = RegistryFactory.getRegistry()
            .getExtensionPoint(WORKTIME_CALCULATOR_POINT).getExtensions();
      for (int i = 0; i < extensions.length; i++)
      {
         IConfigurationElement[] elements = extensions[i].getConfigurationElements();
         for (int j = 0; j < elements.length; j++)
         {
            if (storedExtensionId.equals(elements[j].getAttribute("class"))) //$NON-NLS-1$
            {
               return extensions[i].getUniqueIdentifier();
            }
         }
      }
      return storedExtensionId;
   }

   private CompatibilityRegistry()
   {
   }
}
