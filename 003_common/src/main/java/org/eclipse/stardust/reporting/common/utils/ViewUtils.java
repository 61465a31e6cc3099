package org.eclipse.stardust.reporting.common.utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.config.Parameters;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerFactory;
import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.Parameter;
import org.eclipse.stardust.reporting.common.View;

public class ViewUtils
{
   /**
    * The engine parameter that says whether report rows are checked against the permissions of
    * the user; "true" or "false" (the default).
    */
   public static final String AUTHENTIFICATION_REQUIRED = "CARNOT.Reporting.AuthentificationRequired"; //$NON-NLS-1$

   /**
    * A date, "yyyy-mm-dd", with an optional time, " hh:mm:ss[.f...]".
    */
   private static final Pattern DATE = Pattern
         .compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?)?"); //$NON-NLS-1$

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

   /**
    * The start and end of a time span in milliseconds, from their timestamp texts
    * ("yyyy-mm-dd hh:mm:ss[.f...]").
    */
   public static Pair<Long, Long> getStartAndEnd(String start, String end)
   {
      return new Pair<Long, Long>(Timestamp.valueOf(start.trim()).getTime(),
            Timestamp.valueOf(end.trim()).getTime());
   }

   /**
    * Writes each date or timestamp in the text as its milliseconds, the form in which the audit
    * trail keeps date values; a date alone stands for its midnight.
    */
   public static String replaceDateWithTimeInMillis(String text)
   {
      Matcher matcher = DATE.matcher(text);
      StringBuffer result = new StringBuffer();
      while (matcher.find())
      {
         String date = matcher.group();
         matcher.appendReplacement(result, String.valueOf(Timestamp.valueOf(
               matcher.group(1) == null ? date + " 00:00:00" : date).getTime())); //$NON-NLS-1$
      }
      return matcher.appendTail(result).toString();
   }

   /**
    * The data columns among the view's group columns, in their order.
    */
   public static Collection<? extends IDataColumn> getDataColumns(View view)
   {
      List<IDataColumn> dataColumns = new ArrayList<IDataColumn>();
      for (Object column : view.getGroupColumns())
      {
         if (column instanceof IDataColumn)
         {
            dataColumns.add((IDataColumn) column);
         }
      }
      return dataColumns;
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
