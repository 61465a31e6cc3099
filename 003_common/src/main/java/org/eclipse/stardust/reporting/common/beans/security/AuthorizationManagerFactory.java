/*
 * Builds the authorization manager used by report queries. getInstance returns a real manager only
 * when ViewUtils reports that authentication is required and the type is
 * READ_ACTIVITY_INSTANCE_DATA, and otherwise returns a DummyAuthorizationManager.
 * forReadActivityInstanceData ties a context for QueryService.getAllActivityInstances to a
 * predicate, lets that predicate add its data prefetch hints to a fresh activity query, and
 * converts those hints into prefetch columns for the manager.
 */
package org.eclipse.stardust.reporting.common.beans.security;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.query.ActivityInstanceQuery;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.engine.api.query.FilterAndTerm;
import org.eclipse.stardust.engine.api.query.Query;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.FieldRef;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.DataPrefetchColumn;
import org.eclipse.stardust.reporting.common.IDataPrefetchColumn;
import org.eclipse.stardust.reporting.common.StructDataDescriptor;
import org.eclipse.stardust.reporting.common.StructDataPrefetchColumn;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;

public class AuthorizationManagerFactory
{
   /**
    * Holds a single constant, so getInstance returns a real manager for only one type.
    */
   public static enum AuthorizationType
   {
      READ_ACTIVITY_INSTANCE_DATA
   }

   public static AuthorizationManager getInstance(AuthorizationType type, View view)
   {
      if (ViewUtils.isAuthentificationRequired()
            && type.equals(AuthorizationType.READ_ACTIVITY_INSTANCE_DATA))
      {
         return forReadActivityInstanceData(view);
      }
      else
      {
         return new DummyAuthorizationManager();
      }
   }

   public static AuthorizationManager forReadActivityInstanceData(View view)
   {
      // Get the predicate
      final AuthorizationContext authorizationContext = AuthorizationContext.create(
            QueryService.class, "getAllActivityInstances",
            new Class[] {ActivityInstanceQuery.class});

      // The anonymous subclass overrides nothing and exists only to obtain an instance of the
      // abstract predicate.
      final AbstractAuthorization2Predicate authorizationPredicate = new AbstractAuthorization2Predicate(
            authorizationContext)
      {

      };
      ActivityInstanceQuery activityInstanceQuery = ActivityInstanceQuery.findAll();
      // The query is never executed here; it only collects the prefetch hints the predicate adds,
      // which getDataPrefetchColumns then reads back.
      authorizationPredicate.addPrefetchDataHints(activityInstanceQuery);
      List<IDataPrefetchColumn> dataPrefetchColumns = getDataPrefetchColumns(view,
            activityInstanceQuery);
      
      // Get the selection extension for ResultSet accepting
      List<FieldRef> fieldRefs = new ArrayList<FieldRef>();
      // The list holds one null entry and is passed together with the offset below.
      fieldRefs.add(null);
      // The offset is minus two per prefetch column, so three columns give -6, matching the
      // type_key and string_value columns that prepare selects for each column.
      authorizationPredicate.setSelectionExtension(
            dataPrefetchColumns.size() * -2 /* two columns */, fieldRefs);
      
      AuthorizationManager authorizationManager = new AuthorizationManager(
            authorizationContext, authorizationPredicate);
      authorizationManager.setDataPrefetchColumns(dataPrefetchColumns);
      return authorizationManager;
   }

   /**
    * Scans the query filter parts in order and skips everything that is not a DataPrefetchHint. A
    * filter without such hints yields an empty list, so prepare then adds no joins.
    */
   private static List<IDataPrefetchColumn> getDataPrefetchColumns(View view,
         Query query)
   {
      List<IDataPrefetchColumn> dataPrefetchColumns = new ArrayList<IDataPrefetchColumn>();
      FilterAndTerm filters = query.getFilter();

      for (Object filter : filters.getParts())
      {
         if (filter instanceof DataPrefetchHint)
         {
            DataPrefetchHint dataPrefetchHint = (DataPrefetchHint) filter;
            // A hint with an attribute name becomes a String-typed structured prefetch column
            // whose columns come from a descriptor built from the same hint. A hint without one
            // becomes a plain DataPrefetchColumn.
            if (StringUtils.isNotEmpty(dataPrefetchHint.getAttributeName()))
            {
               // create a data column for the DataPrefetchHint
               StructDataPrefetchColumn dataColumn = new StructDataPrefetchColumn(
                     view, null, null, String.class,
                     dataPrefetchHint.getAttributeName());
               dataColumn
                     .setColumnProvider(new StructDataDescriptor(view,
                           dataPrefetchHint));
               dataPrefetchColumns.add(dataColumn);
            }
            else
            {
               // create a data column for the DataPrefetchHint
               dataPrefetchColumns.add(new DataPrefetchColumn(view,
                     dataPrefetchHint));
            }
         }
      }
      return dataPrefetchColumns;
   }
}
