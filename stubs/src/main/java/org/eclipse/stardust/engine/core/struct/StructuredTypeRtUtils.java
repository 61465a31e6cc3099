package org.eclipse.stardust.engine.core.struct;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.stardust.engine.api.model.IModel;

/**
 * Stand-in for the process engine's structured type helpers. The stand-in model readers read no
 * structured type declarations, so a model declares no XPaths.
 */
public class StructuredTypeRtUtils
{
   public static Set<TypedXPath> getAllXPaths(IModel model, String typeDeclarationId)
   {
      return new HashSet<TypedXPath>();
   }

   private StructuredTypeRtUtils()
   {
   }
}
