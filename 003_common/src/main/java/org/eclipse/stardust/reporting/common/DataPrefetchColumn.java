package org.eclipse.stardust.reporting.common;

import javax.xml.namespace.QName;

import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * <p>
 * Represents a column referring to a Process DataPrefetchColumn
 * </p>
 * 
 * <p>
 * As there is now way to differentiate a column using the "engine" prefetching hints
 * from a column using user-defined data usage hints, we assume that a column named the
 * same way as a prefetching hint is used both for rendering a prefetched data value AND
 * storing some user defined data values.<br>
 * A more elegant way could be "CQ" column usage, but so far it only supports ONE "CQ"
 * column type.
 * 
 * 
 */
public class DataPrefetchColumn extends DataColumn implements IDataPrefetchColumn
{

   /**
    * @param view
    * @param dataPrefetchHint
    */
   public DataPrefetchColumn(View view, DataPrefetchHint dataPrefetchHint)
   {
      // Name, label, data id and model id start null. The IDataPrefetchColumn exemption lets this
      // pass the view's user-defined column check.
      super(view, null, null, String.class, null, null);

      // QName.valueOf splits "{ns}local": the namespace becomes the model id and the local part
      // the data id, e.g. "{M1}Order" gives model M1, data Order. An id without braces gives an
      // empty model id.
      QName fullQualifiedDataId = QName.valueOf(dataPrefetchHint.getDataID());
      String simpleDataId = fullQualifiedDataId.getLocalPart();
      String modelId = fullQualifiedDataId.getNamespaceURI();
      setDataId(simpleDataId);
      setModelId(modelId);
   }

   /**
    * Returns the select list of this DV: the type key and string value columns of its
    * <code>data_value</code> alias.
    * 
    * @return the comma separated column list
    */
   public String getSelectFragment()
   {
      String valueColumnAlias = getAlias();
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();

      // Only type_key and string_value are selected, unlike DataColumn, which also selects
      // number_value and oid.
      String clause = DbUtils.getColumnList(dbDescriptor,//
            new IDbColumn[] {new DbColumn("type_key", valueColumnAlias), //$NON-NLS-1$
                  new DbColumn("string_value", valueColumnAlias)}); //$NON-NLS-1$

      return clause;
   }

   /**
    * Always returns an empty filter.<br>
    * 
    * User defined DV columns can have a valueFilter, whereas prefetched DV cannot.
    */
   public String getDataValueFilter(Object[] parameterValues)
   {
      return ""; //$NON-NLS-1$
   }

}
