package org.eclipse.stardust.reporting.common;

/**
 * This view provides informations about the models <b>used</b> by the specified model.
 */
public class ModelProviderView extends AbstractModelProcessView
{
   public static final String MODEL_VIEW_REPORT_TYPE = "ModelProviderView"; //$NON-NLS-1$

   public ModelProviderView()
   {
      super(MODEL_VIEW_REPORT_TYPE);
   }

   @Override
   public String getReportType()
   {
      return MODEL_VIEW_REPORT_TYPE;
   }

   @Override
   protected ModelRefType getModelRefType()
   {
      return ModelRefType.USED_MODEL;
   }
}
