package org.eclipse.stardust.engine.core.model.beans;

import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.ITransition;

/**
 * Stand-in for the process engine's transition.
 */
public class TransitionBean implements ITransition
{
   /**
    * No source activity, unlike the engine's transition.
    */
   private final IActivity toActivity;

   public TransitionBean(IActivity toActivity)
   {
      this.toActivity = toActivity;
   }

   public IActivity getToActivity()
   {
      return toActivity;
   }
}
