package org.eclipse.stardust.engine.core.model.beans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.ITransition;

/**
 * Stand-in for the process engine's activity.
 */
public class ActivityBean extends ModelElementBean implements IActivity
{
   /**
    * The attribute that enables quality assurance of an activity, "true" or "false".
    */
   public static final String QUALITY_ASSURANCE = "carnot:engine:qualityAssurance";

   private final List<ITransition> inTransitions = new ArrayList<ITransition>();

   private final List<ITransition> outTransitions = new ArrayList<ITransition>();

   public ActivityBean(String id, String name)
   {
      super(id, name);
   }

   public Iterator getAllInTransitions()
   {
      return inTransitions.iterator();
   }

   public Iterator getAllOutTransitions()
   {
      return outTransitions.iterator();
   }

   public boolean isQualityAssuranceEnabled()
   {
      return Boolean.parseBoolean(getStringAttribute(QUALITY_ASSURANCE));
   }

   void addInTransition(ITransition transition)
   {
      inTransitions.add(transition);
   }

   void addOutTransition(ITransition transition)
   {
      outTransitions.add(transition);
   }
}
