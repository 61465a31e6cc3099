package org.eclipse.stardust.engine.core.runtime.utils;

import java.util.List;

import org.eclipse.stardust.engine.api.query.Query;
import org.eclipse.stardust.engine.core.persistence.FieldRef;

/**
 * Stand-in for the process engine's row-level authorization predicate. No users are modelled, so
 * no data decides a permission: it asks for no prefetched data and accepts every row.
 */
public abstract class AbstractAuthorization2Predicate
{
   private final AuthorizationContext context;

   public AbstractAuthorization2Predicate(AuthorizationContext context)
   {
      this.context = context;
   }

   /**
    * Adds to the query the data the permissions depend on; none here.
    */
   public void addPrefetchDataHints(Query query)
   {
   }

   /**
    * @param offset where the prefetched values start in a row, counted back from its end
    */
   public void setSelectionExtension(int offset, List<FieldRef> fields)
   {
   }

   public boolean accept(Object row)
   {
      return Authorization2.hasPermission(context);
   }
}
