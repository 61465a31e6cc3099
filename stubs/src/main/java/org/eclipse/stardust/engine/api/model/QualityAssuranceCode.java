package org.eclipse.stardust.engine.api.model;

import java.io.Serializable;

/**
 * Stand-in for the process engine's quality assurance code: a fault's code and description.
 */
public class QualityAssuranceCode implements Serializable
{
   private static final long serialVersionUID = 1L;

   private final String code;

   private final String description;

   public QualityAssuranceCode(String code, String description)
   {
      this.code = code;
      this.description = description;
   }

   public String getCode()
   {
      return code;
   }

   public String getDescription()
   {
      return description;
   }
}
