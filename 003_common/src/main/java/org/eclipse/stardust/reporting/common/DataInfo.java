/*
 * Plain holder for one data value's identifiers: the data, model and XPath OIDs and their string
 * ids.
 */
package org.eclipse.stardust.reporting.common;

public class DataInfo
{
   /**
    * The OIDs start at -1 until a setter assigns them, so -1 means not yet resolved; the string
    * ids stay null until set.
    */
   private static final int VALUE_UNDEFINED = -1;

   private long dataOid = VALUE_UNDEFINED;
	private long modelOid = VALUE_UNDEFINED;
	private long XPathOid = VALUE_UNDEFINED;
	private String modelId;
	private String dataId;
	private String XPath;
	
	public long getDataOid()
	{
		return dataOid;
	}
	public void setDataOid(long dataOid)
	{
		this.dataOid = dataOid;
	}
	public long getModelOid()
	{
		return modelOid;
	}
	public void setModelOid(long modelOid)
	{
		this.modelOid = modelOid;
	}
	public long getXPathOid()
	{
		return XPathOid;
	}
	public void setXPathOid(long xPathOid)
	{
		XPathOid = xPathOid;
	}
	public String getModelId()
	{
		return modelId;
	}
	public void setModelId(String modelId)
	{
		this.modelId = modelId;
	}
	public String getDataId()
	{
		return dataId;
	}
	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}
	public String getXPath()
	{
		return XPath;
	}
	public void setXPath(String xPath)
	{
		XPath = xPath;
	}
}
