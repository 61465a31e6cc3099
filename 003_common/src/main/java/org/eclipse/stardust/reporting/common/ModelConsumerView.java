package org.eclipse.stardust.reporting.common;

/**
 * 
 * This view provides informations about processes being <b>referenced</b> (and not only declared) by the specified model.
 * 
 *
 */
public class ModelConsumerView extends AbstractModelProcessView {
	public static final String MODEL_VIEW_REPORT_TYPE = "ModelConsumerView";
	
	public ModelConsumerView() {
		super(MODEL_VIEW_REPORT_TYPE);
	}
	
	@Override
	public String getReportType() {
		return MODEL_VIEW_REPORT_TYPE;
	}
	
	@Override
	protected ModelRefType getModelRefType() {
		return ModelRefType.USING_MODEL;
	}
}
