package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import org.eclipse.stardust.ide.simulation.ui.utils.SimulationModelUtils;
import org.eclipse.stardust.model.xpdl.carnot.IExtensibleElement;
import org.eclipse.stardust.model.xpdl.carnot.IIdentifiableElement;
import org.eclipse.stardust.model.xpdl.carnot.util.AttributeUtil;

/**
 * AttributeAccessAdapter that reads and writes the attributes of a model element. This
 * adapter is used in the property pages allowing those pages to read and write data of
 * the XPDL model.
 */
public class AttributeAccessForModel implements AttributeAccessAdapter
{
	/**
	 * Exposes the attributes of one model element under a common name prefix.
	 */
	IExtensibleElement element;

	String prefix;

	/**
	 * 
	 * @param element
	 *           the element to access as AttributeAccessAdapter
	 * @param prefix
	 *           prefix that is used in the element's attribute names to denote
	 *           attributes belonging to some (single?) zustandard
	 */
	public AttributeAccessForModel(IExtensibleElement element, String prefix)
	{
		super();
		this.element = element;
		this.prefix = prefix;
	}

	public String getAttibute(String key, String defaultValue)
	{
		// The full attribute name is prefix + key, matching setAttibute; a missing attribute
		// yields defaultValue.
		String result = AttributeUtil.getAttributeValue(element, prefix + key);
		return null != result ? result : defaultValue;
	}

	public void setAttibute(String key, String value)
	{
		AttributeUtil.setAttribute(element, prefix + key, value);
	}

	/**
	 * Identifiable elements report their id; any other element falls back to its toString().
	 */
	public String getModelElementId()
	{
		// TODO Refactor cast
		return element instanceof IIdentifiableElement ? ((IIdentifiableElement) element).getId()
				: element.toString();
	}

	public void fireNotificationEvent()
	{
		// Passes this adapter along with the element as the source of the notification.
		SimulationModelUtils.fireNotificationEvent(element, this);
	}

}
