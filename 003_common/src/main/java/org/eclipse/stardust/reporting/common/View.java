package org.eclipse.stardust.reporting.common;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.cluster.IData2ClusterMapper;
import org.eclipse.stardust.reporting.common.parser.IErrorHandler;
import org.eclipse.stardust.reporting.common.parser.generated.ExpressionGrammarLexer;
import org.eclipse.stardust.reporting.common.parser.generated.ExpressionGrammarParser;
import org.eclipse.stardust.reporting.common.utils.ModelUtils;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.UserDefinedColumnsIterator;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * A report: its parameters, its columns and the query that gives its rows. The columns form two
 * layouts, uncumulated and cumulated: columns added with addGroupColumn belong to both, the others
 * to one; each layout keeps the order in which the columns were added. In the cumulated layout a
 * cumulatable column stands for its four sub fields.
 */
public abstract class View implements Cloneable
{
   private static final Logger log = LogUtils.getLogger(View.class);

   /**
    * Qualifies a table name with the schema the report reads.
    */
   public interface TableQualifier
   {
      String getQualifiedTableName(String table);
   }

   /**
    * The default time span of a report: the 30 days up to now.
    */
   public static class ReportingTimestampRange
   {
      private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;

      private final long end = System.currentTimeMillis();

      public Timestamp getSqlStartTimestamp()
      {
         return new Timestamp(end - THIRTY_DAYS);
      }

      public Timestamp getSqlEndTimestamp()
      {
         return new Timestamp(end);
      }
   }

   /**
    * The connection of the running query, set by executeQuery before the query is built.
    */
   protected Connection connection;

   /**
    * Table name to alias, for getFromString.
    */
   protected Map tableNames = new HashMap();

   protected IData2ClusterMapper dataMapper;

   protected boolean initLoginData;

   protected AuthorizationContext authorizationContext;

   protected AbstractAuthorization2Predicate authPredicate;

   private final String name;

   private final List parameters = new ArrayList();

   private final List groupColumns = new ArrayList();

   private final Set cumulatedOnlyColumns = new HashSet();

   private final Set uncumulatedOnlyColumns = new HashSet();

   private final List groupByGroupColumns = new ArrayList();

   private List[] groupByDomains;

   private final List columnProviders = new ArrayList();

   private final List optionalColumnProviders = new ArrayList();

   private final DataColumnAliasRegistry aliasRegistry = new DataColumnAliasRegistry();

   private boolean cumulated;

   private String intervalType = "day"; //$NON-NLS-1$

   private String defaultSchemaName;

   private PartitionInfo partitionInfo;

   private boolean usingExpressionBuilder;

   private String expression;

   /**
    * Adds no parameters: subclasses add theirs after this and read them by position.
    */
   protected View(String name)
   {
      this.name = name;
      createDefaultParameters();
      createDefaultFields();
   }

   public String getName()
   {
      return name;
   }

   protected abstract void createDefaultFields();

   protected void createDefaultParameters()
   {
   }

   /**
    * The symbolic name to load the report design with.
    */
   public abstract String getReportType();

   public boolean canBeCumulated()
   {
      return false;
   }

   // parameters

   /**
    * @param columnId the qualified column "alias.column" that the parameter filters, or null
    * @return the parameter, whose index is its 1-based position in the view
    */
   public Parameter addParameter(String name, Class type, boolean required, String defaultValue,
         String columnId)
   {
      Parameter parameter = new Parameter(name, type, required, defaultValue, columnId,
            parameters.size() + 1);
      parameters.add(parameter);
      return parameter;
   }

   public List getParameters()
   {
      return parameters;
   }

   protected String getModelIdParameter(Object[] parameterValues)
   {
      return null;
   }

   protected String getModelOidParameter(Object[] parameterValues)
   {
      return null;
   }

   protected String getParameterFilters(Object[] parameterValues)
   {
      return getParameterFilters(parameterValues, new ParametersFilterEvaluator()
      {
         public boolean applyFilter(Parameter parameter)
         {
            return true;
         }
      }, true);
   }

   /**
    * One condition for each parameter that names a column, that the evaluator accepts and whose
    * value is set: "column like 'text'" or, for numbers, "column = n"; the parts of a comma
    * separated value are or-ed. Appended conditions each start with " and ", else they are joined
    * by " and ".
    */
   protected String getParameterFilters(Object[] parameterValues,
         ParametersFilterEvaluator evaluator, boolean appended)
   {
      StringBuffer filters = new StringBuffer();
      for (Iterator i = parameters.iterator(); i.hasNext();)
      {
         Parameter parameter = (Parameter) i.next();
         Object value = parameterValues[parameter.getIndex() - 1];
         if (StringUtils.isNotEmpty(parameter.getColumnID()) && value != null
               && ViewUtils.isParameterSet(value.toString()) && evaluator.applyFilter(parameter))
         {
            if (appended || filters.length() > 0)
            {
               filters.append(" and "); //$NON-NLS-1$
            }
            filters.append(getFilter(parameter, value.toString()));
         }
      }
      return filters.toString();
   }

   private static String getFilter(Parameter parameter, String value)
   {
      StringBuffer filter = new StringBuffer();
      String[] parts = value.split(","); //$NON-NLS-1$
      for (int i = 0; i < parts.length; i++)
      {
         String part = parts[i].trim();
         if (part.length() > 0)
         {
            filter.append(filter.length() == 0 ? "(" : " or ").append(parameter.getColumnID()); //$NON-NLS-1$ //$NON-NLS-2$
            if (Number.class.isAssignableFrom(parameter.getType()))
            {
               filter.append(" = ").append(new BigDecimal(part)); //$NON-NLS-1$
            }
            else
            {
               filter.append(" like ").append(quote(part)); //$NON-NLS-1$
            }
         }
      }
      return filter.append(")").toString(); //$NON-NLS-1$
   }

   private static String quote(String text)
   {
      return "'" + text.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
   }

   /**
    * Restricts the model of the partition join (alias m) to the model OID parameter, else to the
    * model ID parameter; "" when neither is set.
    */
   protected String getModelSelectionFragment(String prefix, Object[] parameterValues)
   {
      String modelOid = getModelOidParameter(parameterValues);
      String modelId = getModelIdParameter(parameterValues);
      if (ViewUtils.isParameterSet(modelOid))
      {
         return prefix + "m.oid = " + Long.parseLong(modelOid.trim()); //$NON-NLS-1$
      }
      if (ViewUtils.isParameterSet(modelId))
      {
         return prefix + "m.id = " + quote(modelId); //$NON-NLS-1$
      }
      return ""; //$NON-NLS-1$
   }

   // columns

   /**
    * A column of both layouts. A user-defined column also registers its parameters.
    */
   public void addGroupColumn(GroupColumn column)
   {
      groupColumns.add(column);
      if (!column.isPredefined())
      {
         column.initViewParameter();
      }
   }

   protected void addGroupColumns(List<? extends GroupColumn> columns)
   {
      for (GroupColumn column : columns)
      {
         addGroupColumn(column);
      }
   }

   protected void addGroupColumnCumulated(GroupColumn column)
   {
      addGroupColumn(column);
      cumulatedOnlyColumns.add(column);
   }

   protected void addGroupColumnUncumulated(GroupColumn column)
   {
      addGroupColumn(column);
      uncumulatedOnlyColumns.add(column);
   }

   protected GroupColumn createPredefinedColumn(String name, String label, Class type,
         boolean cumulatable)
   {
      return new GroupColumn(this, name, label, type, true, cumulatable);
   }

   protected GroupColumn createPredefinedColumn(String name, String label, Class type,
         boolean cumulatable, DbColumnRef dbColumnRef)
   {
      GroupColumn column = createPredefinedColumn(name, label, type, cumulatable);
      column.setDbColumnRef(dbColumnRef);
      return column;
   }

   private List getLayout(boolean cumulatedLayout)
   {
      Set otherLayout = cumulatedLayout ? uncumulatedOnlyColumns : cumulatedOnlyColumns;
      List columns = new ArrayList();
      for (Iterator i = groupColumns.iterator(); i.hasNext();)
      {
         Object column = i.next();
         if (!otherLayout.contains(column))
         {
            columns.add(column);
         }
      }
      return columns;
   }

   /**
    * The group columns of the current layout.
    */
   public List getGroupColumns()
   {
      return getLayout(cumulated);
   }

   public List getLeafColumnsUncumulated()
   {
      return getLayout(false);
   }

   public List getLeafColumnsCumulated()
   {
      List leaves = new ArrayList();
      for (Iterator i = getLayout(true).iterator(); i.hasNext();)
      {
         GroupColumn column = (GroupColumn) i.next();
         if (column.isCumulatable())
         {
            leaves.addAll(column.getSubFields());
         }
         else
         {
            leaves.add(column);
         }
      }
      return leaves;
   }

   /**
    * The columns of a row: each a {@link Column}.
    */
   public List getLeafFields()
   {
      return cumulated ? getLeafColumnsCumulated() : getLeafColumnsUncumulated();
   }

   public int getUserDefinedColumnsCount()
   {
      int count = 0;
      for (Iterator i = new UserDefinedColumnsIterator(getLeafColumnsUncumulated().iterator()); i
            .hasNext(); i.next())
      {
         count++;
      }
      return count;
   }

   /**
    * -1 when the column is not in the uncumulated layout.
    */
   public int getColumnIndexUncumulated(GroupColumn column)
   {
      return getLeafColumnsUncumulated().indexOf(column);
   }

   public GroupColumn findGroupColumnByName(String name)
   {
      for (Iterator i = groupColumns.iterator(); i.hasNext();)
      {
         GroupColumn column = (GroupColumn) i.next();
         if (column.getName().equals(name))
         {
            return column;
         }
      }
      return null;
   }

   public void removeGroupColumn(GroupColumn column)
   {
      groupColumns.remove(column);
      cumulatedOnlyColumns.remove(column);
      uncumulatedOnlyColumns.remove(column);
      groupByGroupColumns.remove(column);
   }

   /**
    * The activated column providers.
    */
   public List getColumnProvider()
   {
      return columnProviders;
   }

   protected void addOptionalColumnProvider(ColumnProvider columnProvider)
   {
      optionalColumnProviders.add(columnProvider);
   }

   /**
    * The column providers the view offers besides the ones a user defines.
    */
   public List getOptionalColumnProviders()
   {
      return optionalColumnProviders;
   }

   /**
    * Activates the provider: its columns become columns of the view.
    */
   public void addColumnProvider(ColumnProvider columnProvider)
   {
      columnProviders.add(columnProvider);
      for (Iterator i = columnProvider.getGroupColumns().iterator(); i.hasNext();)
      {
         addGroupColumn((GroupColumn) i.next());
      }
   }

   /**
    * The classes of user-defined columns and column providers the view takes; none here.
    */
   public List allowsUserDefinedDataColumns()
   {
      return new ArrayList();
   }

   public DataColumnAliasRegistry getAliasRegistry()
   {
      return aliasRegistry;
   }

   /**
    * The query variables ("table.column") of the leaf fields, comma separated.
    */
   protected String getSelectString()
   {
      StringBuffer select = new StringBuffer();
      for (Iterator i = getLeafFields().iterator(); i.hasNext();)
      {
         select.append(select.length() == 0 ? "" : ", ").append( //$NON-NLS-1$ //$NON-NLS-2$
               ((Column) i.next()).getGroupColumn().getQueryVariable());
      }
      return select.toString();
   }

   /**
    * The tables of tableNames with their aliases, comma separated.
    */
   protected String getFromString()
   {
      StringBuffer from = new StringBuffer();
      for (Iterator i = tableNames.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry table = (Map.Entry) i.next();
         from.append(from.length() == 0 ? "" : ", ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(getQualifiedTableName((String) table.getKey())).append(" ") //$NON-NLS-1$
               .append(table.getValue());
      }
      return from.toString();
   }

   public String getWhereString(Object[] parameterValues)
   {
      return getParameterFilters(parameterValues, new ParametersFilterEvaluator()
      {
         public boolean applyFilter(Parameter parameter)
         {
            return true;
         }
      }, false);
   }

   // cumulation

   public boolean isCumulated()
   {
      return cumulated;
   }

   /**
    * The sub fields of the user-defined columns follow the view's cumulation.
    */
   public void setCumulated(boolean cumulated)
   {
      this.cumulated = cumulated;
      for (Iterator i = new UserDefinedColumnsIterator(groupColumns.iterator()); i.hasNext();)
      {
         ((GroupColumn) i.next()).adjustViewCumulation();
      }
   }

   /**
    * "single", "year", "quarter", "month", "week", "day" (the default), "hour" or "minute"
    */
   public String getIntervalType()
   {
      return intervalType;
   }

   public void setIntervalType(String intervalType)
   {
      this.intervalType = intervalType;
   }

   /**
    * Index of the timestamp in an uncumulated row; -1 for views that cannot be cumulated.
    */
   protected int getUncumulatedTimestampColumnIndex()
   {
      return -1;
   }

   /**
    * Index of the interval timestamp among the cumulated group columns; -1 if none.
    */
   protected int getCumulatedTimestampColumnIndex()
   {
      return -1;
   }

   /**
    * Index of the volume among the cumulated group columns; -1 if none.
    */
   protected int getCumulatedVolumeColumnIndex()
   {
      return -1;
   }

   public List getGroupByGroupColumns()
   {
      return groupByGroupColumns;
   }

   public void addGroupByGroupColumn(GroupColumn column)
   {
      groupByGroupColumns.add(column);
   }

   public boolean isGroupingHandlingNecessary()
   {
      return !groupByGroupColumns.isEmpty();
   }

   /**
    * Cumulated rows carry the filtered values of user-defined data columns only when they are
    * grouped by them, so each such column with a value filter set becomes a group-by column.
    */
   protected void determineGroupByNecessity(List<IModel> models, Connection connection,
         Object[] parameterValues)
   {
      for (Iterator i = new UserDefinedColumnsIterator(getGroupColumns().iterator()); i.hasNext();)
      {
         Object column = i.next();
         if (column instanceof IDataColumn && !groupByGroupColumns.contains(column))
         {
            Parameter filter = ((IDataColumn) column).getValueFilterParameter();
            Object value = parameterValues[filter.getIndex() - 1];
            if (value != null && ViewUtils.isParameterSet(value.toString()))
            {
               addGroupByGroupColumn((GroupColumn) column);
            }
         }
      }
   }

   public int getCumulatableColumnsCount()
   {
      return countCumulatedColumns(true);
   }

   public int getUncumulatableColumnsCount()
   {
      return countCumulatedColumns(false);
   }

   /**
    * Counts the cumulated group columns that are evaluated per interval: neither group-by,
    * timestamp nor volume columns.
    */
   private int countCumulatedColumns(boolean cumulatable)
   {
      int count = 0;
      List columns = getLayout(true);
      for (int n = 0; n < columns.size(); n++)
      {
         GroupColumn column = (GroupColumn) columns.get(n);
         if (!groupByGroupColumns.contains(column) && n != getCumulatedTimestampColumnIndex()
               && n != getCumulatedVolumeColumnIndex() && column.isCumulatable() == cumulatable)
         {
            count++;
         }
      }
      return count;
   }

   /**
    * With domains, cumulated rows are given for every combination of their values, also where no
    * row falls.
    * 
    * @param domains the values of each group-by column, in the group-by order; null for none
    */
   public void setGroupByDomains(List[] domains)
   {
      this.groupByDomains = domains;
   }

   public boolean isProvidingEmptyGroupValues()
   {
      return groupByDomains != null;
   }

   /**
    * The group-by keys (Object[]) of all combinations of the domains' values.
    */
   public Iterator getCumulationKeyIterator()
   {
      return new CumulationKeyGenerator(groupByDomains);
   }

   // schema and partition

   public String getDefaultSchemaName()
   {
      return defaultSchemaName;
   }

   public void setDefaultSchemaName(String defaultSchemaName)
   {
      this.defaultSchemaName = defaultSchemaName;
   }

   /**
    * "schema.table", also for "table alias" or a quoted table.
    */
   public String getQualifiedTableName(String table)
   {
      return StringUtils.isEmpty(defaultSchemaName) ? table : defaultSchemaName + "." + table; //$NON-NLS-1$
   }

   public PartitionInfo getPartitionInfo()
   {
      return partitionInfo;
   }

   public void setPartitionInfo(PartitionInfo partitionInfo)
   {
      this.partitionInfo = partitionInfo;
   }

   private String getPartitionCondition(String modelAlias)
   {
      return modelAlias + "." + DbUtils.getCurrentDbDescriptor().quoteIdentifier("partition") //$NON-NLS-1$ //$NON-NLS-2$
            + " = " + getPartitionInfo().getPartitionOid(); //$NON-NLS-1$
   }

   /**
    * The table joined to the models (alias m) of the current partition.
    */
   protected String getCurrentPartitionSqlFragment(String qualifiedTable, String alias)
   {
      return qualifiedTable + " " + alias + " inner join " + getQualifiedTableName("model") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + " m" + DbUtils.getAndOnFragment(alias + ".model = m.oid", getPartitionCondition("m")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   }

   /**
    * Joins the models of the current partition whose oid the reference column of the table holds.
    */
   protected String getModelJoinFragment(String modelAlias, String refColumn, String tableAlias)
   {
      return " inner join " + getQualifiedTableName("model") + " " + modelAlias //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + DbUtils.getAndOnFragment(modelAlias + ".oid = " + tableAlias + "." + refColumn, //$NON-NLS-1$ //$NON-NLS-2$
                  getPartitionCondition(modelAlias));
   }

   protected String aiField(String column)
   {
      return "ai." + column; //$NON-NLS-1$
   }

   protected String aihField(String column)
   {
      return "aih." + column; //$NON-NLS-1$
   }

   protected String pihField(String column)
   {
      return "pih." + column; //$NON-NLS-1$
   }

   protected String piField(String column)
   {
      return "pi." + column; //$NON-NLS-1$
   }

   protected String sdField(String column)
   {
      return "sd." + column; //$NON-NLS-1$
   }

   protected String sdvField(String column)
   {
      return "sdv." + column; //$NON-NLS-1$
   }

   // data columns, authorization and expressions

   /**
    * For each column, the data it shows in each model of the partition: data oid, model oid and
    * id, and for a structured data leaf the oid of its XPath.
    */
   protected Map<IDataColumn, List<DataInfo>> getDataInfos(List<? extends IDataColumn> columns)
         throws SQLException
   {
      Map<IDataColumn, List<DataInfo>> dataInfos = new HashMap<IDataColumn, List<DataInfo>>();
      String dataQuery = "select d.oid, d.model, m.id from " + getQualifiedTableName("data") //$NON-NLS-1$ //$NON-NLS-2$
            + " d inner join " + getQualifiedTableName("model") + " m" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + DbUtils.getAndOnFragment("d.model = m.oid", getPartitionCondition("m")) //$NON-NLS-1$ //$NON-NLS-2$
            + " where d.id = ? order by d.model"; //$NON-NLS-1$
      String xPathQuery = "select oid from " + getQualifiedTableName("structured_data") //$NON-NLS-1$ //$NON-NLS-2$
            + " where data = ? and model = ? and xpath = ?"; //$NON-NLS-1$
      PreparedStatement dataStatement = connection.prepareStatement(dataQuery);
      PreparedStatement xPathStatement = connection.prepareStatement(xPathQuery);
      try
      {
         for (IDataColumn column : columns)
         {
            List<DataInfo> infos = new ArrayList<DataInfo>();
            dataStatement.setString(1, column.getDataId());
            ResultSet rs = dataStatement.executeQuery();
            while (rs.next())
            {
               if (StringUtils.isEmpty(column.getModelId())
                     || column.getModelId().equals(rs.getString(3)))
               {
                  DataInfo info = new DataInfo();
                  info.setDataOid(rs.getLong(1));
                  info.setModelOid(rs.getLong(2));
                  info.setModelId(rs.getString(3));
                  info.setDataId(column.getDataId());
                  info.setXPath(column.getAttributeName());
                  if (StringUtils.isNotEmpty(column.getAttributeName()))
                  {
                     xPathStatement.setLong(1, info.getDataOid());
                     xPathStatement.setLong(2, info.getModelOid());
                     xPathStatement.setString(3, column.getAttributeName());
                     ResultSet xPaths = xPathStatement.executeQuery();
                     if (xPaths.next())
                     {
                        info.setXPathOid(xPaths.getLong(1));
                     }
                  }
                  infos.add(info);
               }
            }
            dataInfos.put(column, infos);
         }
      }
      finally
      {
         SqlUtils.closeQuery(dataStatement, null);
         SqlUtils.closeQuery(xPathStatement, null);
      }
      return dataInfos;
   }

   /**
    * The first of the infos that is of the model, or null.
    */
   protected DataInfo findDataForColumnAndModel(IDataColumn column, long modelOid,
         List<DataInfo> dataInfos)
   {
      if (dataInfos != null)
      {
         for (DataInfo info : dataInfos)
         {
            if (info.getModelOid() == modelOid)
            {
               return info;
            }
         }
      }
      return null;
   }

   /**
    * Whether rows must be checked against the permissions of the user.
    */
   protected boolean initLoginData()
   {
      return ViewUtils.isAuthentificationRequired();
   }

   public boolean isUsingExpressionBuilder()
   {
      return usingExpressionBuilder;
   }

   public void setUsingExpressionBuilder(boolean usingExpressionBuilder)
   {
      this.usingExpressionBuilder = usingExpressionBuilder;
   }

   /**
    * A filter such as "State = 2 AND Name LIKE ${DataSetParameter.name}", naming columns of the
    * view and its parameters.
    */
   public void setExpression(String expression)
   {
      this.expression = expression;
   }

   public boolean canUseExpressionBuilder()
   {
      return false;
   }

   public boolean isAddingTotalActiveTimeColumn()
   {
      return false;
   }

   /**
    * The expression as SQL: column names become their database columns and parameters their
    * values; the rest is passed through. "" when the expression builder is not used.
    * 
    * @param appended whether the fragment starts with " and "
    */
   protected String getWhereExpressionFragment(Object[] parameterValues, boolean appended)
   {
      if (!isUsingExpressionBuilder() || StringUtils.isEmpty(expression))
      {
         return ""; //$NON-NLS-1$
      }
      final List<String> errors = new ArrayList<String>();
      ExpressionGrammarLexer lexer = new ExpressionGrammarLexer(new ANTLRStringStream(expression))
      {
         public void displayRecognitionError(String[] tokenNames, RecognitionException e)
         {
            errors.add(getErrorHeader(e) + " " + getErrorMessage(e, tokenNames)); //$NON-NLS-1$
         }
      };
      CommonTokenStream tokens = new CommonTokenStream(lexer);
      final ExpressionGrammarParser parser = new ExpressionGrammarParser(tokens);
      parser.setErrorHandler(new IErrorHandler()
      {
         public void handleError(String[] tokenNames, RecognitionException e)
         {
            errors.add(parser.getErrorHeader(e) + " " + parser.getErrorMessage(e, tokenNames)); //$NON-NLS-1$
         }
      });
      try
      {
         parser.parseExpression();
      }
      catch (RecognitionException e)
      {
         errors.add(e.toString());
      }
      if (!errors.isEmpty())
      {
         throw new IllegalArgumentException(expression + ": " + errors); //$NON-NLS-1$
      }

      StringBuffer fragment = new StringBuffer();
      for (Iterator i = tokens.getTokens().iterator(); i.hasNext();)
      {
         Token token = (Token) i.next();
         if (token.getChannel() == Token.DEFAULT_CHANNEL && token.getType() != Token.EOF)
         {
            fragment.append(fragment.length() == 0 ? "" : " ").append( //$NON-NLS-1$ //$NON-NLS-2$
                  translate(token, parameterValues));
         }
      }
      return (appended ? " and (" : "(") + fragment + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   }

   private String translate(Token token, Object[] parameterValues)
   {
      String text = token.getText();
      if (token.getType() == ExpressionGrammarParser.ID)
      {
         GroupColumn column = findGroupColumnByName(text);
         return column == null ? text : getSqlColumn(column);
      }
      if (token.getType() == ExpressionGrammarParser.REPORTING_PARAMETER)
      {
         String parameterName = text.substring(2, text.length() - 1);
         if (parameterName.startsWith("DataSetParameter.")) //$NON-NLS-1$
         {
            parameterName = parameterName.substring("DataSetParameter.".length()); //$NON-NLS-1$
         }
         for (Iterator i = parameters.iterator(); i.hasNext();)
         {
            Parameter parameter = (Parameter) i.next();
            if (parameter.getName().equals(parameterName))
            {
               String value = String.valueOf(parameterValues[parameter.getIndex() - 1]);
               if (Number.class.isAssignableFrom(parameter.getType()))
               {
                  return new BigDecimal(value.trim()).toString();
               }
               if (Date.class.isAssignableFrom(parameter.getType()))
               {
                  return String.valueOf(Timestamp.valueOf(value.trim()).getTime());
               }
               return quote(value);
            }
         }
         throw new IllegalArgumentException(text);
      }
      return text;
   }

   /**
    * The database column a column name of an expression stands for.
    */
   private static String getSqlColumn(GroupColumn column)
   {
      if (column instanceof IDataColumn)
      {
         return ((IDataColumn) column).getAliasedColumn();
      }
      if (column.getDbColumnRef() != null)
      {
         return column.getDbColumnRef().getTableAliasedColumnId();
      }
      return column.getQueryVariable() == null ? column.getName() : column.getQueryVariable();
   }

   // execution

   /**
    * select (the leaf fields' query variables) from (tableNames) where (the parameter filters)
    */
   public String getQueryString(List<IModel> models, Object[] parameterValues)
         throws ProcessDatabaseQueryException
   {
      String where = getWhereString(parameterValues);
      return "select " + getSelectString() + " from " + getFromString() //$NON-NLS-1$ //$NON-NLS-2$
            + (StringUtils.isEmpty(where) ? "" : " where " + where); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * One row per record: leaf field m read by its type from result column m + 1.
    */
   public Object[][] evaluateResultSet(List<IModel> models, ResultSet resultSet,
         Object[] parameterValues)
   {
      List rows = new ArrayList();
      List leaves = getLeafFields();
      try
      {
         while (resultSet.next())
         {
            Object[] row = new Object[leaves.size()];
            for (int m = 0; m < row.length; m++)
            {
               row[m] = SqlUtils.getColumnValue((Column) leaves.get(m), resultSet, m + 1);
            }
            rows.add(row);
         }
      }
      catch (SQLException e)
      {
         log.error(e);
         throw new RuntimeException(e);
      }
      return convertRowsToRowSet(rows);
   }

   /**
    * Builds the query, runs it and evaluates its result set; postProcessResults is left to the
    * caller.
    */
   public Object[][] executeQuery(List<IModel> models, Connection connection,
         Object[] parameterValues) throws ProcessDatabaseQueryException
   {
      this.connection = connection;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      try
      {
         String query = getQueryString(models, parameterValues);
         statement = connection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
               ResultSet.CONCUR_READ_ONLY);
         resultSet = SqlUtils.performQuery(statement, query);
         return evaluateResultSet(models, resultSet, parameterValues);
      }
      catch (ProcessDatabaseQueryException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         log.error(e.getMessage(), e);
         throw new ProcessDatabaseQueryException(e);
      }
      finally
      {
         SqlUtils.closeQuery(statement, resultSet);
      }
   }

   /**
    * Completes the rows with what their query could not give; the rows unchanged here.
    */
   public Object[][] postProcessResults(Object[][] rows, Connection connection,
         Object[] parameterValues)
   {
      return rows;
   }

   protected Object[][] convertRowsToRowSet(List rows)
   {
      return (Object[][]) rows.toArray(new Object[rows.size()][]);
   }

   protected static IModel findModelByOID(List<IModel> models, long modelOid)
   {
      return ModelUtils.findModel(models, modelOid);
   }
}
