/*
 * Runs one traversal step over a process model. Given a list of start objects, it follows the
 * step's link to collect the objects connected to them, then keeps only those whose id matches an
 * optional regular expression. traverse picks a branch from the link's name and its from or to
 * node. Named cases go to private helpers that walk process definitions, activities, triggers,
 * transitions and data mappings. Any other link is resolved by calling a getter, built from the
 * link name, through reflection on each start object. All branches append to one unfiltered list,
 * which the id filter then copies into the returned list.
 */
package org.eclipse.stardust.reporting.common.metamodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.common.AttributeHolder;
import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IApplication;
import org.eclipse.stardust.engine.api.model.IApplicationContext;
import org.eclipse.stardust.engine.api.model.IData;
import org.eclipse.stardust.engine.api.model.IDataMapping;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IModelParticipant;
import org.eclipse.stardust.engine.api.model.IOrganization;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.api.model.IRole;
import org.eclipse.stardust.engine.api.model.ITransition;
import org.eclipse.stardust.engine.api.model.ITrigger;
import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;

/**
 * This class represents a traversal step.
 */
public class Step
{
   private static final Logger log = LogUtils.getLogger(Step.class);

   /**
    * The link for this step.
    */
   private Link link;

   /**
    * The list of filters, if any.
    */
   private List attributeFilters;

   /**
    * Creates a new instance of traversal step by the given link instance.
    * 
    * @param link
    */
   public Step(Link link)
   {
      this.link = link;
      // Starts empty so addAttributeFilter can append without a null check; filters keep the order
      // in which they were added.
      attributeFilters = new ArrayList();
   }

   /**
    * Get the link instance.
    * 
    * @return The associated link object.
    */
   public Link getLink()
   {
      return link;
   }

   /**
    * Traverse this step. 
    * @param startObjects The list of objects from which the traversal has to start.
    * @return List of resulting objects.
    */
   List traverse(List startObjects, Object filterParameter)
   {
      // This entry log is not guarded by isDebugEnabled, so the start list's string form is built
      // on every call.
      log.debug("=> traverse(" + startObjects + ")");
      
      // An empty start list ends the step at once, since the reflective branch needs a first
      // element to look up a getter on. The very list passed in is returned, not a new one.
      if (startObjects.size() == 0)
      {
         if (log.isDebugEnabled())
         {
            log.debug("Empty list of start objects. Returning.");
         }
         return startObjects;
      }
      
      // Every branch below only appends to this list. Filtering happens afterwards, so the helpers
      // never see filterParameter.
      List unfilteredResult = new ArrayList();
      
      // less straightforward methods
      if (log.isDebugEnabled())
      {
         log.debug("Link " +  getLink().getName() + " to Node " + getLink().getToNode().getName());
      }

      // Branches are tried in order and the first match wins. The first six compare nodes with the
      // Metamodel singleton nodes via equals; the later ones compare the from-node's name string.
      // A link matching none of them falls through to the reflective getter.
      if (getLink().getToNode().equals(Metamodel.getInstance().propertiesCategory) &&
            getLink().getName().equals("propertiesCategories"))
      {
         // Each start object must be an AttributeHolder, otherwise the cast in the helper throws
         // ClassCastException. The category lists of all start objects are concatenated.
         traversePropertiesCategories(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().equals(Metamodel.getInstance().propertiesCategory) &&
            getLink().getName().equals("subCategories"))
      {
         // Here the start objects are AttributeCategory instances, and their child categories are
         // collected.
         traverseSubPropertiesCategories(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().equals(Metamodel.getInstance().process) &&
            getLink().getName().equals("possibleSubProcesses"))
      {
         // Yields each process definition that implements an activity of a start process, once per
         // such activity.
         traverseSubprocesses(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().equals(Metamodel.getInstance().process) &&
            getLink().getName().equals("superprocesses"))
      {
         // Yields the processes that contain an activity implemented by a start process, without
         // repeats.
         traverseSuperprocesses(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().equals(Metamodel.getInstance().process) &&
            getLink().getToNode().equals(Metamodel.getInstance().role) &&
            getLink().getName().equals("startingParticipant"))
      {
         // The same link name startingParticipant is split by the target node: roles here,
         // organizations in the next branch, so each keeps only participants of its own kind.
         traverseStartingRoleParticipant(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().equals(Metamodel.getInstance().process) &&
            getLink().getToNode().equals(Metamodel.getInstance().organization) &&
            getLink().getName().equals("startingParticipant"))
      {
         traverseStartingOrganizationParticipant(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Role") &&
            getLink().getName().equals("activitiesPerformedBy"))
      {
         // The Role, Organization and Application branches search the whole model of the first
         // start object, matching by id.
         traverseActivitiesPerformedByRole(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Role") &&
            getLink().getName().equals("processesStartedBy"))
      {
         traverseProcessesStartedByRole(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Organization") &&
            getLink().getName().equals("activitiesPerformedBy"))
      {
         traverseActivitiesPerformedByOrganization(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Organization") &&
            getLink().getName().equals("processesStartedBy"))
      {
         traverseProcessesStartedByOrganization(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Application") &&
            getLink().getName().equals("activitiesPerformedBy"))
      {
         // Activities executing an application are found by comparing application ids across every
         // process of the model.
         traverseActivitiesExecutingApplication(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Application") &&
            getLink().getName().equals("applicationContexts"))
      {
         traverseApplicationContexts(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Activity") &&
            getLink().getName().equals("previous"))
      {
         // Previous and next follow an activity's incoming and outgoing transitions, one result
         // per transition.
         traversePreviousActivities(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Activity") &&
            getLink().getName().equals("next"))
      {
         traverseNextActivities(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Activity") &&
            getLink().getName().equals("hasInputData"))
      {
         // hasInputData, hasOutputData and hasData collect the data of an activity's in, out or
         // all mappings; only hasData drops repeats.
         traverseInData(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Activity") &&
            getLink().getName().equals("hasOutputData"))
      {
         traverseOutData(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Activity") &&
            getLink().getName().equals("hasData"))
      {
         traverseData(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Data") &&
            getLink().getName().equals("inputFor"))
      {
         // The Data branches go the other way: they scan every activity in the model for mappings
         // whose data id equals a start data's id.
         traverseInputFor(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Data") &&
            getLink().getName().equals("outputOf"))
      {
         traverseOutputOf(startObjects, unfilteredResult);
      }
      else if (getLink().getFromNode().getName().equals("Data") &&
            getLink().getName().equals("dataFor"))
      {
         traverseDataFor(startObjects, unfilteredResult);
      }
      // straightforward method
      else
      {
         String methodName = null;
         // Without a dedicated helper, a getter name is derived. A link from a properties category
         // to the property node calls getAttributes, and any other link named properties to that
         // node calls getAllAttributes. The order matters, because a properties link from a
         // category would otherwise be sent to getAllAttributes.
         if (getLink().getToNode().equals(Metamodel.getInstance().property) && 
            getLink().getFromNode().equals(Metamodel.getInstance().propertiesCategory)) {
            methodName = "getAttributes";
         }
         else if (getLink().getToNode().equals(Metamodel.getInstance().property) && 
               getLink().getName().equals("properties")) {
            methodName = "getAllAttributes";
         }
         else {
            String prefix = null;

            // A cardinality of 1 selects the getAll prefix; any other value selects the plain get
            // prefix.
            if (getLink().getCardinality() == 1)
            {
               prefix = "getAll";
            }
            else
            {
               prefix = "get";
            }
            // The link name's first letter is upper-cased and appended. For example, a link named
            // activities with cardinality 1 becomes getAllActivities, and with cardinality 2
            // becomes getActivities.
            methodName = prefix
               + getLink().getName().substring(0, 1).toUpperCase()
               + getLink().getName().substring(1);            
         }
         
         if (log.isDebugEnabled())
         {
            log.debug("Traverse method name: " + methodName);
         }
         
         // get the traverse method
         Method method = null;
         
         try
         {
            if (log.isDebugEnabled())
            {
               log.debug("Start object: " + startObjects.get(0).getClass());
            }
            
            // The getter is looked up once, on the class of the first start object only, as a
            // public method with no parameters. It is then invoked on every start object, so all
            // of them are expected to have that getter.
            method = startObjects.get(0).getClass().getMethod(methodName);
         }
         catch (SecurityException se)
         {
            log.error(se);
         }
         catch (NoSuchMethodException nme)
         {
            // A missing getter is only logged. The method stays null, nothing is collected, and
            // the step then returns an empty list.
            log.error(nme);
         }
         
         if (log.isDebugEnabled() && method != null)
         {
            log.debug("Traversal method: " + method.getName());
         }
         
         if (method != null)
         {
            // Any reflection failure inside the loop is logged and ends the loop. Objects
            // collected from earlier start objects stay in the result, and later start objects are
            // skipped.
            try
            {
               // iterate over every object in startObjects using reflection
               for (int n = 0; n < startObjects.size(); n++)
               {
                  // The declared return type must equal Iterator, List or Map exactly to be
                  // expanded. A getter declared to return, say, ArrayList or Collection is added
                  // further below as one single object.
                  if (log.isDebugEnabled())
                  {
                     log.debug("Traversing object " + startObjects.get(n));
                  }
                  // Check of which kind the traversal result object is in order to 
                  // convert to list of objects
                  if (method.getReturnType().equals(Iterator.class))
                  {
                     // is Iterator type
                     Iterator iterator = ((Iterator) method.invoke(startObjects.get(n)));
                     
                     // The returned iterator is drained fully, adding each element in its order.
                     while (iterator.hasNext())
                     {
                        unfilteredResult.add(iterator.next());
                     }
                  }
                  else if (method.getReturnType().equals(List.class))
                  {
                     // is List type
                     List list = ((List) method.invoke(startObjects.get(n)));
                     
                     if (log.isDebugEnabled())
                     {
                        log.debug("List retrieved with size " + list.size());
                     }
                     // List results are concatenated, and repeats across start objects are kept.
                     unfilteredResult.addAll(list);
                  }
                  else if (method.getReturnType().equals(Map.class))
                  {
                     // is Map type (presented as list of property holder objects)
                     Map map = ((Map) method.invoke(startObjects.get(n)));
                     
                     if (log.isDebugEnabled())
                     {
                        log.debug("Map retrieved with size " + map.size());
                     }
                     // Each map entry becomes one PropertyHolder. Keys are cast to String, so the
                     // map must be keyed by strings or a ClassCastException escapes the catch
                     // blocks.
                     Iterator propertyIterator = map.keySet().iterator();
                     
                     while (propertyIterator.hasNext())
                     {
                        String key = (String) propertyIterator.next();
                        
                        Object value = map.get(key);
                        // A null value is turned into an empty string, so each holder carries a
                        // string value rather than null.
                        String stringifiedValue = (value == null) ? "" : value.toString();
                        
                        unfilteredResult.add(new PropertyHolder(key, stringifiedValue));
                     }
                  }
                  // handle any other return types as simple objects
                  else
                  {
                     // is object type
                     Object object = method.invoke(startObjects.get(n));
                     
                     if (log.isDebugEnabled())
                     {
                        log.debug("Retrieved object " + object);
                     }
                     
                     // only add the object if it is not null
                     if (object != null)
                     {
                        // Any other return type adds the returned object itself, and a null return
                        // adds nothing, so no null enters the result from this path.
                        unfilteredResult.add(object);
                     }
                  }
               }
            }
            catch (IllegalArgumentException e)
            {
               log.error(e);
            }
            catch (IllegalAccessException e)
            {
               log.error(e);
            }
            catch (InvocationTargetException e)
            {
               log.error(e);
            }
         }
      }
      
      // filter objects by their id, retrieved via reflection
      List result = new ArrayList();
      // The filter pass walks the unfiltered list in order and copies kept objects into a new
      // list.
      Iterator iterator = unfilteredResult.iterator();
      String getIDMethodName = "getId";
      // getId is resolved lazily from the class of the first result object and then reused for all
      // others.
      Method getIDMethod = null;
      while (iterator.hasNext())
      {
         Object object = iterator.next();
         
         if (log.isDebugEnabled())
         {
            log.debug("Filtering object " + object);
         }
         
         // need to dynamically create getId method, as object not known at creation time
         if (getIDMethod == null)
         {
            try
            {
               if (log.isDebugEnabled())
               {
                  log.debug("Retrieve method " + getIDMethodName + " from " + object);
               }
               
               // Every result object's class must offer a public no-argument getId. Because this
               // lookup runs before the filter check, its absence fails the step even when no
               // filter is set.
               getIDMethod = object.getClass().getMethod(getIDMethodName);
            }
            catch (SecurityException e)
            {
               log.error(e);
               // Lookup failures here are rethrown wrapped in RuntimeException, unlike the getter
               // lookup above, which only logs.
               throw new RuntimeException(e);
            }
            catch (NoSuchMethodException e)
            {
               log.error(e);
               throw new RuntimeException(e);
            }
         }
         
         // filterParameter must be null or a String, otherwise this cast throws
         // ClassCastException.
         String stringFilter = (String) filterParameter;
         
         // exclude only if a filter parameter is set
         if (filterParameter != null && stringFilter.length() > 0)
         {
            // Reaching here means the filter is non-empty; with a null or empty filter, the else
            // branch keeps every object unchanged.
            String id = null;
            
            try
            {
               // application contexts get a fixed id instead of calling getId()
               if (object instanceof IApplicationContext)
               {
                  // Application context objects are given a fixed string constant as id instead of
                  // calling getId, so the filter is tested against that constant for each of them.
                  id = "Pups";
               }
               else
               {
                  // getId must return a String or null. If this object is not an instance of the
                  // class the method came from, invoke throws IllegalArgumentException, which is
                  // rethrown below.
                  id = (String) getIDMethod.invoke(object);
               }
            }
            catch (IllegalArgumentException e)
            {
               log.error(e);
               throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
               log.error(e);
               throw new RuntimeException(e);
            }
            catch (InvocationTargetException e)
            {
               log.error(e);
               throw new RuntimeException(e);
            }
            
            if (log.isDebugEnabled())
            {
               log.debug("Comparing filter regular expression " + filterParameter + " with " + id);
            }
            
            // compare id with filter
            if (id != null && id.length() != 0 &&
                  id.matches(stringFilter))
            {
               // String.matches needs the whole id to match: the filter Proc.* keeps an id
               // ProcessA, while Proc alone drops it. When a filter is set, objects with a null or
               // empty id are dropped.
               result.add(object);
            }
         }
         else
         {
            result.add(object);
         }
      }

      // On this path the result is always a new list, unlike the early return for empty input.
      return result;
   }
   
   /**
    * Add an attribute filter.
    * @param attributeFilter The attribute filter to be added.
    */
   protected void addAttributeFilter(AttributeFilter attributeFilter)
   {
      // add filter to internal list
      attributeFilters.add(attributeFilter);
   }

   /**
    * Get the list of attribute filters.
    * 
    * @return The list of attribute filters.
    */
   public List getAttributeFilters()
   {
      // Returns the internal list itself, so callers that change it change this step's filters.
      return attributeFilters;
   }

   /**
    * Appends, for every start object in order, the attribute categories that AttributeUtil derives
    * from it.
    */
   private void traversePropertiesCategories(List startObjects, List result)
   {
      log.debug("==> traversePropertiesCategories(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         List list = AttributeUtil.getAttributeCategories((AttributeHolder)startObjects.get(i));
         
         log.debug("Properties category list: " + list.size() + " in " + startObjects.get(i));
         
         result.addAll(list);
      }
   }

   /**
    * Appends the direct child categories of each start category; no repeats are removed.
    */
   private void traverseSubPropertiesCategories(List startObjects, List result)
   {
      log.debug("==> traverseSubPropertyCategories(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         List list = ((AttributeCategory)startObjects.get(i)).getAttributeCategories();
         
         log.debug("Properties category list: " + list.size() + " in " + startObjects.get(i));
         
         result.addAll(list);
      }
   }

   /**
    * For each start process, walks all its activities and appends the process definition each one
    * is implemented by. Activities without such a process are skipped, and a process used by two
    * activities appears twice.
    */
   private void traverseSubprocesses(List startObjects, List result)
   {
      log.debug("==> traverseSubprocesses(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IProcessDefinition processDefinition = (IProcessDefinition)startObjects.get(i);         
         Iterator activities = processDefinition.getAllActivities();
         
         while (activities.hasNext()) {
            IActivity activity = (IActivity) activities.next();
            IProcessDefinition subprocessDefinition = activity.getImplementationProcessDefinition();
            
            // no subprocess
            if (subprocessDefinition == null)
            {
               continue;
            }
            
            // we have found a subprocess
            result.add(subprocessDefinition);            
         }                     
      }
   }

   /**
    * Finds callers of the start processes by scanning every process of the model and every
    * activity in it, once per start object.
    */
   private void traverseSuperprocesses(List startObjects, List result)
   {
      log.debug("==> traverseSuperprocesses(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IProcessDefinition processDefinition = (IProcessDefinition)startObjects.get(i);
         
         // The model is taken from the first start object and reused for all, so every start
         // process is searched in that model.
         if (model == null)
         {
            model = (IModel) processDefinition.getModel();            
         }
         
         // iterate over all process definitions and check for activities that
         // are implemented by the given process definition 
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition superProcessDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = superProcessDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               IProcessDefinition subprocessDefinition = activity.getImplementationProcessDefinition();
               
               // no subprocess
               if (subprocessDefinition == null)
               {
                  continue;
               }
               
               // we have found an activity that is implemented by 'processDefinition'
               if (subprocessDefinition == processDefinition && !result.contains(superProcessDefinition))
               {
                  // Identity, not id, links the activity to the start process. The contains check
                  // keeps each caller once, even when several activities or start processes point
                  // to it.
                  result.add(superProcessDefinition);            
               }
            }            
         }
      }
   }

   /**
    * Collects the roles named as starting participant on the triggers of each start process.
    */
   private void traverseStartingRoleParticipant(List startObjects, List result)
   {
      log.debug("==> traverseStartingRoleParticipant(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IProcessDefinition processDefinition = (IProcessDefinition)startObjects.get(i);
         
         if (model == null)
         {
            model = (IModel) processDefinition.getModel();            
         }
         
         Iterator triggers = processDefinition.getAllTriggers();
         
         while (triggers.hasNext())
         {
            ITrigger trigger = (ITrigger) triggers.next();
            // A trigger without the participant attribute is skipped; the attribute holds a
            // participant id that the model resolves next.
            String performerID = (String) trigger.getStringAttribute("carnot:engine:participant");
            
            if (performerID == null)
            {
               continue;
            }
            
            IModelParticipant participant = model.findParticipant(performerID);
            
            // instanceof is false for null, so an id the model cannot resolve adds nothing.
            // Non-role participants are skipped, and one entry is added per matching trigger.
            if (participant instanceof IRole)
            {
               result.add(participant);
            }
         }                  
      }
   }

   /**
    * Same walk as the role variant, but keeps only IOrganization participants; repeats across
    * triggers are kept.
    */
   private void traverseStartingOrganizationParticipant(List startObjects, List result)
   {
      log.debug("==> traverseStartingOrganizationParticipant(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IProcessDefinition processDefinition = (IProcessDefinition)startObjects.get(i);
         
         if (model == null)
         {
            model = (IModel) processDefinition.getModel();            
         }
         
         Iterator triggers = processDefinition.getAllTriggers();
         
         while (triggers.hasNext())
         {
            ITrigger trigger = (ITrigger) triggers.next();
            String performerID = (String) trigger.getStringAttribute("carnot:engine:participant");
            
            if (performerID == null)
            {
               continue;
            }
            
            IModelParticipant participant = model.findParticipant(performerID);
            
            if (participant instanceof IOrganization)
            {
               result.add(participant);
            }
         }                  
      }
   }

   /**
    * Appends every context of each start application, in the application's order.
    */
   private void traverseApplicationContexts(List startObjects, List result)
   {
      log.debug("==> traverseApplicationContexts(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++) {         
         IApplication application = (IApplication)startObjects.get(i);
         Iterator iterator = application.getAllContexts();
         
         while (iterator.hasNext())
         {
            result.add((iterator.next()));
         }                     
      }
   }

   /**
    * Scans all activities of the model for those whose application has the same id as a start
    * application. An activity is added once per matching start application.
    */
   private void traverseActivitiesExecutingApplication(List startObjects, List result)
   {
      if (log.isDebugEnabled())
      {
         log.debug("==> traverseActivitiesExecutingApplication(" + startObjects + ")");
      }

      IModel model = null;
      for (int i = 0; i < startObjects.size(); i++)
      {
         IApplication application  = (IApplication)startObjects.get(i);

         // The first application's model is used for every start application.
         if (model == null)
         {
            if (log.isDebugEnabled())
            {
               log.debug("Type of root: " + application.getModel());
            }
            model = (IModel) application.getModel();

         }

         // iterate over all process definitions and check for activities that
         // are implemented by the given application
         Iterator processDefinitions = model.getAllProcessDefinitions();

         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();

            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               // The null check skips activities without an application before their id is read.
               if (activity.getApplication() != null && activity.getApplication().getId().equals(application.getId()))
               {
                  result.add(activity);
               }
            }
         }
      }
   }

   /**
    * Finds activities whose performer id equals the role's id. Only ids are compared, not
    * participant kinds.
    */
   private void traverseActivitiesPerformedByRole(List startObjects, List result)
   {
      if (log.isDebugEnabled())
      {
         log.debug("==> traverseActivitiesPerformedByRole(" + startObjects + ")");
      }
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IRole role = (IRole)startObjects.get(i);
         
         if (model == null)
         {
            if (log.isDebugEnabled())
            {
               log.debug("Type of root: " + role.getModel());
            }
            model = (IModel) role.getModel();            

         }
         
         // iterate over all process definitions and check for activities that
         // are performed by the given role 
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               if (log.isDebugEnabled()){
                  log.debug("Performer of activity " + activity.getId() + ": " + activity.getPerformer());
                  }
               // Activities with no performer are skipped before getId is called on it.
               if (activity.getPerformer() != null && activity.getPerformer().getId().equals(role.getId()))
               {
                  result.add(activity);
               }
            }            
         }
      }
   }

   /**
    * Adds a process each time one of its triggers names the role id as participant, so a process
    * with two such triggers is listed twice.
    */
   private void traverseProcessesStartedByRole(List startObjects, List result)
   {
      log.debug("==> traverseProcessesStartedByRole(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IRole role = (IRole)startObjects.get(i);
         
         if (model == null)
         {
            log.debug("Type of root: " + role.getModel());
            model = (IModel) role.getModel();            

         }
         
         // iterate over all process definitions and get the triggers
         Iterator processDefinitions = model.getAllProcessDefinitions();         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator triggers = processDefinition.getAllTriggers();
            
            while (triggers.hasNext())
            {
               ITrigger trigger = (ITrigger) triggers.next();
               String performer = (String) trigger.getStringAttribute("carnot:engine:participant");
               
               // Both a missing attribute and an id of another participant skip the trigger.
               if (performer == null || !performer.equals(role.getId()))
               {
                  continue;
               }
               
               result.add(processDefinition);
               log.debug("Trigger Type: " + performer);            
            }                    
         }
      }
   }

   /**
    * Mirrors the role variant for organizations, comparing each activity's performer id with the
    * organization id.
    */
   private void traverseActivitiesPerformedByOrganization(List startObjects, List result)
   {
      if (log.isDebugEnabled()){
         log.debug("==> traverseActivitiesPerformedByOrganisation(" + startObjects + ")");
      }
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IOrganization organization = (IOrganization)startObjects.get(i);
         
         if (model == null)
         {
            if (log.isDebugEnabled()){
               log.debug("Type of root: " + organization.getModel());
            }
            model = (IModel) organization.getModel();            

         }
         
         // iterate over all process definitions and check for activities that
         // are performed by the given organization 
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               if (log.isDebugEnabled()){
                  log.debug("Performer of activity " + activity.getId() + ": " + activity.getPerformer());
               }   
               if (activity.getPerformer() != null && activity.getPerformer().getId().equals(organization.getId()))
               {
                  result.add(activity);
               }
            }            
         }
      }
   }

   /**
    * Mirrors traverseProcessesStartedByRole for organizations, one entry per matching trigger.
    */
   private void traverseProcessesStartedByOrganization(List startObjects, List result)
   {
      log.debug("==> traverseProcessesStartedByOrganisation(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IOrganization organization = (IOrganization)startObjects.get(i);
         
         if (model == null)
         {
            log.debug("Type of root: " + organization.getModel());
            model = (IModel) organization.getModel();            

         }
         
         // iterate over all process definitions and get the triggers
         Iterator processDefinitions = model.getAllProcessDefinitions();         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator triggers = processDefinition.getAllTriggers();
            
            while (triggers.hasNext())
            {
               ITrigger trigger = (ITrigger) triggers.next();
               String performer = (String) trigger.getStringAttribute("carnot:engine:participant");
               
               if (performer == null || !performer.equals(organization.getId()))
               {
                  continue;
               }
               
               result.add(processDefinition);
               log.debug("Trigger Type: " + performer);            
            }                    
         }
      }
   }

   /**
    * Previous activities are the source ends of each start activity's incoming transitions, one
    * entry per transition, with no repeats removed.
    */
   private void traversePreviousActivities(List startObjects, List result)
   {
      log.debug("==> traversePreviousActivities(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IActivity activity = (IActivity)startObjects.get(i);
         Iterator transitions = activity.getAllInTransitions();
         
         while (transitions.hasNext())
         {
            ITransition transition = (ITransition)transitions.next();                        
            result.add(transition.getFromActivity());
         }
      }
   }

   /**
    * Next activities are the target ends of outgoing transitions, one entry per transition.
    */
   private void traverseNextActivities(List startObjects, List result)
   {
      log.debug("==> traverseNextActivities(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IActivity activity = (IActivity)startObjects.get(i);
         Iterator transitions = activity.getAllOutTransitions();
         
         while (transitions.hasNext())
         {
            ITransition transition = (ITransition)transitions.next();                        
            result.add(transition.getToActivity());
         }
      }
   }

   /**
    * Adds the data of each incoming data mapping, once per mapping, so data read by two mappings
    * appears twice.
    */
   private void traverseInData(List startObjects, List result)
   {
      log.debug("==> traverseInData(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IActivity activity = (IActivity)startObjects.get(i);
         Iterator dataMappings = activity.getAllInDataMappings();
         
         while (dataMappings.hasNext())
         {
            IDataMapping dataMapping = (IDataMapping)dataMappings.next();                        
            result.add(dataMapping.getData());
         }
      }
   }

   /**
    * Works as traverseInData does, but over outgoing data mappings.
    */
   private void traverseOutData(List startObjects, List result)
   {
      log.debug("==> traverseInData(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IActivity activity = (IActivity)startObjects.get(i);
         Iterator dataMappings = activity.getAllOutDataMappings();
         
         while (dataMappings.hasNext())
         {
            IDataMapping dataMapping = (IDataMapping)dataMappings.next();                        
            result.add(dataMapping.getData());
         }
      }
   }

   /**
    * Uses all data mappings of each activity and removes repeats across all start activities.
    */
   private void traverseData(List startObjects, List result)
   {
      log.debug("==> traverseData(" + startObjects + ")");
      
      for (int i = 0; i < startObjects.size(); i++)
      {
         IActivity activity = (IActivity)startObjects.get(i);
         Iterator dataMappings = activity.getAllDataMappings();
         
         while (dataMappings.hasNext())
         {
            IDataMapping dataMapping = (IDataMapping)dataMappings.next();
            
            // contains relies on the data objects' equals and scans the whole result for each
            // mapping.
            if (!result.contains(dataMapping.getData()))
            {
               result.add(dataMapping.getData());
            }
         }
      }
   }

   /**
    * Scans every activity in the first start data's model. It adds an activity once per incoming
    * data mapping whose data id equals a start data's id.
    */
   private void traverseInputFor(List startObjects, List result)
   {
      log.debug("==> traverseInData(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IData data = (IData)startObjects.get(i);
         
         if (model == null)
         {
            log.debug("Type of root: " + data.getModel());
            model = (IModel) data.getModel();            

         }
         
         // iterate over all process definitions and activities that use
         // data as input data
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();

               Iterator dataMappings = activity.getAllInDataMappings();
               while (dataMappings.hasNext())
               {
                  IDataMapping dataMapping = (IDataMapping) dataMappings.next();
               
                  // we have found an activity that uses 'data'
                  if (dataMapping.getData().getId().equals(data.getId()))
                  {
                     // Repeats are kept: two matching mappings, or two start data used by the same
                     // activity, add the activity twice.
                     result.add(activity);            
                  }
               }
            }            
         }
      }
   }

   /**
    * Same scan as traverseInputFor but over outgoing data mappings; repeats are kept likewise.
    */
   private void traverseOutputOf(List startObjects, List result)
   {
      log.debug("==> traverseInData(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IData data = (IData)startObjects.get(i);
         
         if (model == null)
         {
            log.debug("Type of root: " + data.getModel());
            model = (IModel) data.getModel();            

         }
         
         // iterate over all process definitions and activities that use
         // data as output data
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               Iterator dataMappings = activity.getAllOutDataMappings();
               while (dataMappings.hasNext())
               {
                  IDataMapping dataMapping = (IDataMapping) dataMappings.next();
               
                  // we have found an activity that uses 'data'
                  if (dataMapping.getData().getId().equals(data.getId()))
                  {
                     result.add(activity);            
                  }
               }
            }            
         }
      }
   }

   /**
    * Uses all data mappings and, unlike the input and output variants, adds each activity at most
    * once across all start data.
    */
   private void traverseDataFor(List startObjects, List result)
   {
      log.debug("==> traverseInData(" + startObjects + ")");
      
      IModel model = null;            
      for (int i = 0; i < startObjects.size(); i++)
      {
         IData data = (IData)startObjects.get(i);
         
         if (model == null)
         {
            log.debug("Type of root: " + data.getModel());
            model = (IModel) data.getModel();            

         }
         
         // iterate over all process definitions and activities that use
         // data as input or output data
         Iterator processDefinitions = model.getAllProcessDefinitions();
         
         while (processDefinitions.hasNext())
         {
            IProcessDefinition processDefinition = (IProcessDefinition)processDefinitions.next();
            Iterator activities = processDefinition.getAllActivities();
            
            while (activities.hasNext())
            {
               IActivity activity = (IActivity) activities.next();
               Iterator dataMappings = activity.getAllDataMappings();
               while (dataMappings.hasNext())
               {
                  IDataMapping dataMapping = (IDataMapping) dataMappings.next();
               
                  // we have found an activity that uses 'data'
                  if (dataMapping.getData().getId().equals(data.getId()) && !result.contains(activity))
                  {
                     result.add(activity);            
                  }
               }
            }            
         }
      }
   }
}
