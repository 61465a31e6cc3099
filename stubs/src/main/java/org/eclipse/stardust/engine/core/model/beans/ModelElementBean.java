package org.eclipse.stardust.engine.core.model.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the process engine's model elements: id, name, description and attributes.
 */
public class ModelElementBean
{
   private final String id;

   private final String name;

   private String description;

   private final Map<String, Object> attributes = new HashMap<String, Object>();

   public ModelElementBean(String id, String name)
   {
      this.id = id;
      this.name = name;
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public Object getAttribute(String name)
   {
      return attributes.get(name);
   }

   public String getStringAttribute(String name)
   {
      Object value = attributes.get(name);
      return value == null ? null : value.toString();
   }

   public void setAttribute(String name, Object value)
   {
      attributes.put(name, value);
   }
}
