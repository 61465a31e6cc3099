/*
 * Links a data column to the DataInfo it was matched to, plus any struct columns sharing its
 * parent.
 */
package org.eclipse.stardust.reporting.common;

import java.util.ArrayList;
import java.util.List;

public class DataJoinInfo
{
	private DataInfo dataValueInfo;
	private IDataColumn dataColumn;
	private List<StructDataColumn> sameParentColumns;
	

	public DataJoinInfo()
	{
		// The list starts empty, so addSameParentColumn works without a prior set;
		// setSameParentColumns replaces the whole list reference.
		sameParentColumns = new ArrayList<StructDataColumn>();
	}

	/**
	 * @return Returns the dataValueInfo.
	 */
	public DataInfo getDataValueInfo()
	{
		// DataColumn.getAnsiJoin reads getDataOid() from this value to build each "data = <oid>"
		// term of its join.
		return dataValueInfo;
	}
	
	/**
	 * @param dataValueInfo The dataValueInfo to set.
	 */
	public void setDataValueInfo(DataInfo dataValueInfo)
	{
		this.dataValueInfo = dataValueInfo;
	}
	
	/**
	 * @return Returns the dataColumn.
	 */
	public IDataColumn getDataColumn()
	{
		return dataColumn;
	}
	/**
	 * @param dataColumn The dataColumn to set.
	 */
	public void setDataColumn(IDataColumn dataColumn)
	{
		this.dataColumn = dataColumn;
	}
	public List<StructDataColumn> getSameParentColumns()
	{
		return sameParentColumns;
	}
	public void setSameParentColumns(List<StructDataColumn> sameParentColumns)
	{
		this.sameParentColumns = sameParentColumns;
	}
	public void addSameParentColumn(StructDataColumn sameParentColumn)
	{
		this.sameParentColumns.add(sameParentColumn);
	}
}
