package org.eclipse.stardust.engine.core.runtime.beans;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.model.beans.DefaultConfigurationVariablesProvider;
import org.eclipse.stardust.engine.core.model.beans.DefaultXMLReader;
import org.eclipse.stardust.engine.core.model.beans.ModelBean;

/**
 * Stand-in for the process engine's model manager: one partition manager per audit-trail
 * partition, the one bound last being current.
 */
public class ModelManagerBean implements ModelManager
{
   private final Map<Integer, ModelManagerPartition> partitions = new HashMap<Integer, ModelManagerPartition>();

   private ModelManagerPartition current;

   synchronized void bind(Connection connection, String schemaName, int partitionOid)
   {
      current = partitions.get(partitionOid);
      if (current == null)
      {
         current = new ModelManagerPartition(partitionOid);
         partitions.put(partitionOid, current);
      }
      current.bind(connection, schemaName);
   }

   public synchronized ModelManagerPartition getModelManagerPartition()
   {
      return current;
   }

   public List<IModel> getAllModels()
   {
      return getModelManagerPartition().getAllModels();
   }

   public IModel findActiveModel()
   {
      return getModelManagerPartition().findActiveModel();
   }

   public IModel findModel(long modelOid)
   {
      return getModelManagerPartition().findModel(modelOid);
   }

   /**
    * Keeps the models of one partition once read: the model rows of the partition, each with its
    * XML text from string_data (objectid = model oid, data_type = 'model'), until released.
    */
   public static class ModelManagerPartition implements ModelManager
   {
      private final int partitionOid;

      private Connection connection;

      private String schemaName;

      private List<IModel> models;

      ModelManagerPartition(int partitionOid)
      {
         this.partitionOid = partitionOid;
      }

      /**
       * Another audit trail invalidates the models read so far.
       */
      synchronized void bind(Connection connection, String schemaName)
      {
         if (this.connection != connection)
         {
            release();
         }
         this.connection = connection;
         this.schemaName = schemaName;
      }

      public synchronized void release()
      {
         models = null;
      }

      public synchronized List<IModel> getAllModels()
      {
         if (models == null)
         {
            models = readModels();
         }
         return models;
      }

      public IModel findActiveModel()
      {
         IModel active = null;
         for (IModel model : getAllModels())
         {
            if (!model.isDisabled()
                  && (model.getValidFrom() == null || !model.getValidFrom().after(new Date())))
            {
               active = model;
            }
         }
         return active;
      }

      public IModel findModel(long modelOid)
      {
         for (IModel model : getAllModels())
         {
            if (model.getModelOID() == modelOid)
            {
               return model;
            }
         }
         return null;
      }

      private List<IModel> readModels()
      {
         String prefix = schemaName == null || schemaName.length() == 0 ? "" : schemaName + ".";
         List<IModel> result = new ArrayList<IModel>();
         try
         {
            String quote = connection.getMetaData().getIdentifierQuoteString();
            try (PreparedStatement rows = connection.prepareStatement("select oid, disabled, validFrom from "
                  + prefix + "model where " + quote + "partition" + quote + " = ? order by oid");
                  PreparedStatement texts = connection.prepareStatement("select data from " + prefix
                        + "string_data where objectid = ? and data_type = ? order by oid"))
            {
               rows.setInt(1, partitionOid);
               ResultSet rs = rows.executeQuery();
               while (rs.next())
               {
                  StringBuilder xml = new StringBuilder();
                  texts.setLong(1, rs.getLong(1));
                  texts.setString(2, "model");
                  ResultSet chunks = texts.executeQuery();
                  while (chunks.next())
                  {
                     xml.append(chunks.getString(1));
                  }
                  ModelBean model = (ModelBean) new DefaultXMLReader(false,
                        new DefaultConfigurationVariablesProvider())
                        .importFromXML(new ByteArrayInputStream(xml.toString().getBytes(
                              StandardCharsets.UTF_8)));
                  model.setModelOID(rs.getLong(1));
                  model.setDisabled(rs.getInt(2) != 0);
                  model.setValidFrom(rs.getLong(3) == 0 ? null : new Date(rs.getLong(3)));
                  result.add(model);
               }
            }
         }
         catch (SQLException e)
         {
            throw new RuntimeException(e);
         }
         return result;
      }
   }
}
