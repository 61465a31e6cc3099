package org.eclipse.stardust.reporting.common;

import org.eclipse.osgi.util.NLS;

/**
 * A user-defined column over the values of a process data: the data and model it names, the
 * alias its value table is joined under and the parameter that filters its values.
 */
public abstract class AbstractDataColumn extends GroupColumn implements IDataColumn
{
   /**
    * Created when the column is added to its view.
    */
   protected Parameter valueFilterParameter;

   private String dataId;

   private String modelId;

   public AbstractDataColumn(View view, String name, String label, Class type,
         boolean predefined, boolean cumulatable)
   {
      super(view, name, label, type, predefined, cumulatable);
   }

   /**
    * Registers the value filter parameter in the view, after the view's own parameters.
    */
   public void initViewParameter()
   {
      super.initViewParameter();
      valueFilterParameter = getView().addParameter(
            NLS.bind(ReportingCommon_Messages.ValueFilter, getName()), getType(), false,
            isNumeric() || isBoolean()
                  ? Parameter.NUMERIC_DEFAULT_VALUE
                  : Parameter.STRING_DEFAULT_VALUE, null);
      addParameter(valueFilterParameter);
   }

   public Parameter getValueFilterParameter()
   {
      return valueFilterParameter;
   }

   public String getDataId()
   {
      return dataId;
   }

   public void setDataId(String dataId)
   {
      this.dataId = dataId;
   }

   /**
    * The model the data is taken from; empty or null for the data of every model.
    */
   public String getModelId()
   {
      return modelId;
   }

   public void setModelId(String modelId)
   {
      this.modelId = modelId;
   }

   /**
    * The alias of the joined value table, DV_n, from the view's registry.
    */
   public String getAlias()
   {
      return getView().getAliasRegistry().getAlias(this);
   }

   /**
    * The XPath of a structured data's leaf; null for a whole data.
    */
   public abstract String getAttributeName();

   public abstract String getDataValueFilter(Object[] parameterValues);
}
