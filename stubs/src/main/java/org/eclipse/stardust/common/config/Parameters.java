package org.eclipse.stardust.common.config;

/**
 * Stand-in for the process engine's configuration: the values are the Java system properties.
 */
public class Parameters
{
   private static final Parameters instance = new Parameters();

   public static Parameters instance()
   {
      return instance;
   }

   public String getString(String name)
   {
      return System.getProperty(name);
   }

   public String getString(String name, String defaultValue)
   {
      return System.getProperty(name, defaultValue);
   }

   private Parameters()
   {
   }
}
