package org.eclipse.stardust.engine.core.runtime.beans;

/**
 * Stand-in for the process engine's reference between two deployed models (a model_ref row); its
 * code is the ordinal of the reference type.
 */
public class ModelRefBean
{
   public enum TYPE
   {
      USES
   }

   private ModelRefBean()
   {
   }
}
