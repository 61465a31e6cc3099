package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

/**
 * Standard interface for accessing some properties. This adapter is used in the
 * property pages allowing those pages to read and write data to common places like
 * XPDL model, Map, etc..
 * 
 */
public interface AttributeAccessAdapter
{
   /**
    * 
    * 
    * @param name
    *           relative name of attribute (without prefix)
    * @param defaultValue
    * @return value of the named attribute
    */
   public String getAttibute(String name, String defaultValue);

   /**
    * 
    * 
    * @param name
    *           relative name of attribute (without prefix)
    * @param value
    *           value to set
    */
   public void setAttibute(String name, String value);

   /**
    * 
    * In case of models instantiating this interface, this makes event firing after
    * changing contained data persistent.
    */
   public void fireNotificationEvent();
}
