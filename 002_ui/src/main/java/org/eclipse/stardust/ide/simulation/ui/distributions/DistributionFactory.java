package org.eclipse.stardust.ide.simulation.ui.distributions;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;

/**
 * Creates distribution configurations read from one attribute store, and maps the type ids to the
 * names the distribution panel shows.
 */
public class DistributionFactory
{
   private static final String[] IDS = {"1001", "1002", "1003"};

   private final AttributeAccessAdapter attributes;

   public DistributionFactory(AttributeAccessAdapter attributes)
   {
      this.attributes = attributes;
   }

   private static String[] getNames()
   {
      return new String[] {
            Simulation_Modeling_Messages.NORMAL_DISTRIBUTION,
            Simulation_Modeling_Messages.POISSON_DISTRIBUTION,
            Simulation_Modeling_Messages.UNIFORM_DISTRIBUTION};
   }

   /**
    * @return the type id, or null for the unlimited distribution and unknown names
    */
   public static String getDistributionIdByName(String name)
   {
      String[] names = getNames();
      for (int i = 0; i < names.length; i++)
      {
         if (names[i].equals(name))
         {
            return IDS[i];
         }
      }
      return null;
   }

   /**
    * @return the name of the type, the unlimited distribution's for unknown ids
    */
   public static String getDistributionNameById(String id)
   {
      String[] names = getNames();
      for (int i = 0; i < IDS.length; i++)
      {
         if (IDS[i].equals(id))
         {
            return names[i];
         }
      }
      return Simulation_Modeling_Messages.UNLIMITED_DISTRIBUTION;
   }

   /**
    * @return the configuration of the type, with the values stored in the attributes, or null
    *         for unknown ids
    */
   public IDistributionConfiguration create(String id)
   {
      IDistributionConfiguration configuration;
      if ("1001".equals(id))
      {
         configuration = new NormalDistributionConfiguration();
      }
      else if ("1002".equals(id))
      {
         configuration = new PoissonDistributionConfiguration();
      }
      else if ("1003".equals(id))
      {
         configuration = new UniformDistributionConfiguration();
      }
      else
      {
         return null;
      }
      configuration.read(attributes);
      return configuration;
   }
}
