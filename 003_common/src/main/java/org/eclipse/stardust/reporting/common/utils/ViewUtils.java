package org.eclipse.stardust.reporting.common.utils;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.config.Parameters;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerFactory;
import org.eclipse.stardust.reporting.common.Parameter;

public class ViewUtils
{
   /**
    * The engine parameter that says whether report rows are checked against the permissions of
    * the user; "true" or "false" (the default).
    */
   public static final String AUTHENTIFICATION_REQUIRED = "CARNOT.Reporting.AuthentificationRequired"; //$NON-NLS-1$

   public static boolean isSelectAllWildcard(String value)
   {
      return Parameter.STRING_DEFAULT_VALUE.equals(value);
   }

   /**
    * Whether a parameter value filters anything: it is neither empty nor the select-all wildcard.
    */
   public static boolean isParameterSet(String value)
   {
      return !StringUtils.isEmpty(value) && !isSelectAllWildcard(value.trim());
   }

   /**
    * The number a parameter value holds; -1 when the value is not set.
    */
   public static long converToLong(String value)
   {
      return isParameterSet(value) ? Long.parseLong(value.trim()) : -1;
   }

   /**
    * The model OID parameter when it is set, else the oid of the active model of the model ID
    * parameter among the engine's current models; -1 for none.
    */
   public static long determineModelOid(String modelOid, String modelId)
   {
      if (isParameterSet(modelOid) || !isParameterSet(modelId))
      {
         return converToLong(modelOid);
      }
      for (IModel model : ModelUtils.findActiveModels(ModelManagerFactory.getCurrent()
            .getAllModels()))
      {
         if (model.getId().equals(modelId.trim()))
         {
            return model.getModelOID();
         }
      }
      return -1;
   }

   public static boolean isAuthentificationRequired()
   {
      return Boolean.parseBoolean(Parameters.instance().getString(AUTHENTIFICATION_REQUIRED,
            "false")); //$NON-NLS-1$
   }

   private ViewUtils()
   {
   }
}
