/*
 * Base for distribution configurations. A subclass passes its type id and parameter names and gets
 * one AdjustableDouble per name, keyed by the attribute name DistributionUtils builds from the id
 * and name. read and write go through the parameters in the order the names were given, loading
 * them from or storing them into an attribute store.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDouble;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.DistributionUtils;

/**
 * Keeps a distribution's parameters as adjustable doubles under the attribute names
 * "distribution:type:&lt;type id&gt;:&lt;name&gt;".
 */
public abstract class AbstractDistributionConfiguration implements IDistributionConfiguration
{
   private final String distributionTypeId;

   /**
    * Holds one entry per parameter name, in the order given, so subclasses can reach each
    * parameter by its position.
    */
   protected final AdjustableDouble[] parameters;

   protected AbstractDistributionConfiguration(String distributionTypeId, String[] names)
   {
      this.distributionTypeId = distributionTypeId;
      // Sized from names, so an empty names array gives a configuration that reads and writes
      // nothing.
      parameters = new AdjustableDouble[names.length];
      for (int i = 0; i < names.length; i++)
      {
         parameters[i] = new AdjustableDouble(DistributionUtils.getFullAttributName(
               distributionTypeId, names[i]));
      }
   }

   public String getDistributionTypeId()
   {
      return distributionTypeId;
   }

   public void read(AttributeAccessAdapter attributes)
   {
      for (int i = 0; i < parameters.length; i++)
      {
         parameters[i].read(attributes);
      }
   }

   public void write(AttributeAccessAdapter attributes)
   {
      for (int i = 0; i < parameters.length; i++)
      {
         parameters[i].write(attributes);
      }
   }
}
