package org.eclipse.stardust.reporting.common.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.engine.api.model.IModel;

public class ModelUtils
{
   /**
    * The active version of each model id: the latest deployment (highest oid) that is not disabled
    * and whose validity has begun. Models keep the order in which their ids first occur.
    */
   public static List<IModel> findActiveModels(List<IModel> models)
   {
      Date now = new Date();
      Map<String, IModel> activeModels = new LinkedHashMap<String, IModel>();
      for (IModel model : models)
      {
         if (!model.isDisabled()
               && (model.getValidFrom() == null || !model.getValidFrom().after(now)))
         {
            IModel active = activeModels.get(model.getId());
            if (active == null || active.getModelOID() < model.getModelOID())
            {
               activeModels.put(model.getId(), model);
            }
         }
      }
      return new ArrayList<IModel>(activeModels.values());
   }

   /**
    * The model with the oid, or null.
    */
   public static IModel findModel(List<IModel> models, long modelOid)
   {
      for (IModel model : models)
      {
         if (model.getModelOID() == modelOid)
         {
            return model;
         }
      }
      return null;
   }

   private ModelUtils()
   {
   }
}
