package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;

/**
 * The parameters of one kind of distribution, kept in attributes.
 */
public interface IDistributionConfiguration
{
   /**
    * @return "1001" normal, "1002" Poisson or "1003" uniform
    */
   public String getDistributionTypeId();

   public void read(AttributeAccessAdapter attributes);

   public void write(AttributeAccessAdapter attributes);
}
