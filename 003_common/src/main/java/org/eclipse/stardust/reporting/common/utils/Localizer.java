/*
 * Picks the texts that reports show for model elements. Each name and description method finds the
 * model by its oid among the models given at construction. For processes, activities and data it
 * then walks down to the element by id. If any step yields null, or the element's own text is
 * null, the text passed in from the audit trail is returned. The models list is shared by all
 * calls and is only read here. State numbers get names from a fixed table, and booleans become
 * their plain text.
 */
package org.eclipse.stardust.reporting.common.utils;

import java.util.List;

import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IData;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;

/**
 * Texts of model elements for reports: taken from the loaded model that the oid names, else the
 * text read from the audit trail.
 */
public class Localizer
{
   /**
    * Indexed by state number. The null slots (0 and 3) and any number past the end fall back to
    * the number itself in localizeStateString.
    */
   private static final String[] STATES = {null, "Active", "Completed", null, "Interrupted", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         "Suspended", "Aborted"}; //$NON-NLS-1$ //$NON-NLS-2$

   private final List<IModel> models;

   public Localizer(List<IModel> models)
   {
      this.models = models;
   }

   public String localizeModelName(long modelOid, String name)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      // Falls back to the audit-trail name when no loaded model matches the oid or the model has
      // no name. For example, a row from a model missing from the list keeps its stored name.
      return model == null || model.getName() == null ? name : model.getName();
   }

   public String localizeModelDescription(long modelOid, String description)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      return model == null || model.getDescription() == null ? description : model.getDescription();
   }

   public String localizeProcessName(long modelOid, String processId, String name)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      // A null model skips the process lookup, so the stored text is returned instead of a
      // NullPointerException being thrown.
      IProcessDefinition process = model == null ? null : model.findProcessDefinition(processId);
      return process == null || process.getName() == null ? name : process.getName();
   }

   public String localizeProcessDescription(long modelOid, String processId, String description)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      IProcessDefinition process = model == null ? null : model.findProcessDefinition(processId);
      return process == null || process.getDescription() == null
            ? description
            : process.getDescription();
   }

   public String localizeActivityName(long modelOid, String processId, String activityId,
         String name)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      IProcessDefinition process = model == null ? null : model.findProcessDefinition(processId);
      // An unknown process skips the activity lookup, so an activity id that no loaded model knows
      // still yields the name read from the row.
      IActivity activity = process == null ? null : process.findActivity(activityId);
      return activity == null || activity.getName() == null ? name : activity.getName();
   }

   public String localizeActivityDescription(long modelOid, String processId, String activityId,
         String description)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      IProcessDefinition process = model == null ? null : model.findProcessDefinition(processId);
      IActivity activity = process == null ? null : process.findActivity(activityId);
      return activity == null || activity.getDescription() == null
            ? description
            : activity.getDescription();
   }

   public String localizeDataName(long modelOid, String dataId, String name)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      IData data = model == null ? null : model.findData(dataId);
      return data == null || data.getName() == null ? name : data.getName();
   }

   public String localizeDataDescription(long modelOid, String dataId, String description)
   {
      IModel model = ModelUtils.findModel(models, modelOid);
      IData data = model == null ? null : model.findData(dataId);
      return data == null || data.getDescription() == null ? description : data.getDescription();
   }

   /**
    * The name of an activity instance state that the reports tell apart (1 active, 2 completed,
    * 4 interrupted, 5 suspended, 6 aborted), else its number.
    */
   public String localizeStateString(int state)
   {
      // The range check keeps negative or too-large states out of the array. For example, state 3
      // hits a null slot and returns "3", and state 9 is out of range and returns "9".
      String name = state >= 0 && state < STATES.length ? STATES[state] : null;
      return name == null ? String.valueOf(state) : name;
   }

   /**
    * The models hold no texts of quality assurance codes, so this is the description stored with
    * the code.
    */
   public String localizeQualityAssuranceCode(long modelOid, String code, String description)
   {
      return description;
   }

   public static String localizeBoolean(boolean value)
   {
      // Returns "true" or "false"; no localized text is looked up.
      return String.valueOf(value);
   }
}
