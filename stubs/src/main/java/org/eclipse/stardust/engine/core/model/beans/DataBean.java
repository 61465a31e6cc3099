package org.eclipse.stardust.engine.core.model.beans;

import org.eclipse.stardust.engine.api.model.IData;

/**
 * Stand-in for the process engine's data.
 */
public class DataBean extends ModelElementBean implements IData
{
   public DataBean(String id, String name)
   {
      super(id, name);
   }
}
