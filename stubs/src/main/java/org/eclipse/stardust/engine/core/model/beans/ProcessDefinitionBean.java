package org.eclipse.stardust.engine.core.model.beans;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;

/**
 * Stand-in for the process engine's process definition: its activities and the transitions
 * between them.
 */
public class ProcessDefinitionBean extends ModelElementBean implements IProcessDefinition
{
   private final Map<String, ActivityBean> activities = new LinkedHashMap<String, ActivityBean>();

   public ProcessDefinitionBean(String id, String name)
   {
      super(id, name);
   }

   public IActivity findActivity(String id)
   {
      return activities.get(id);
   }

   public Iterator getAllActivities()
   {
      return activities.values().iterator();
   }

   public void addActivity(ActivityBean activity)
   {
      activities.put(activity.getId(), activity);
   }

   /**
    * Links two activities of this process; unknown ids are ignored.
    */
   public void addTransition(String fromId, String toId)
   {
      ActivityBean from = activities.get(fromId);
      ActivityBean to = activities.get(toId);
      if (from != null && to != null)
      {
         TransitionBean transition = new TransitionBean(to);
         from.addOutTransition(transition);
         to.addInTransition(transition);
      }
   }
}
