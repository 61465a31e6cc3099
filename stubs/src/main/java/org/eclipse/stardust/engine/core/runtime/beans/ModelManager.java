package org.eclipse.stardust.engine.core.runtime.beans;

import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;

/**
 * Stand-in for the process engine's model manager: the models deployed in a partition of the audit
 * trail.
 */
public interface ModelManager
{
   /**
    * All deployed models, in deployment (oid) order.
    */
   List<IModel> getAllModels();

   /**
    * The most recent deployment that is neither disabled nor valid only in the future, or null.
    */
   IModel findActiveModel();

   /**
    * The deployed model of that oid, or null.
    */
   IModel findModel(long modelOid);
}
