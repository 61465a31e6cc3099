package org.eclipse.stardust.engine.core.struct;

import java.util.Set;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.model.beans.ModelBean;

/**
 * Stand-in for the process engine's structured type helpers: the XPaths of a type that the model
 * declares, as the stand-in model readers read them from the model file.
 */
public class StructuredTypeRtUtils
{
   public static Set<TypedXPath> getAllXPaths(IModel model, String typeDeclarationId)
   {
      return ((ModelBean) model).getTypeDeclarationXPaths(typeDeclarationId);
   }

   private StructuredTypeRtUtils()
   {
   }
}
