package org.eclipse.stardust.engine.core.model.beans;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.stardust.engine.api.model.IData;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.core.struct.TypedXPath;

/**
 * Stand-in for the process engine's model. The deployment fields (oid, disabled, valid from) are
 * set by the model manager from the audit trail.
 */
public class ModelBean extends ModelElementBean implements IModel
{
   private long modelOID;

   private boolean disabled;

   private Date validFrom;

   private final Map<String, ProcessDefinitionBean> processDefinitions = new LinkedHashMap<String, ProcessDefinitionBean>();

   private final Map<String, DataBean> data = new LinkedHashMap<String, DataBean>();

   private final Set<QName> implementedInterfaces = new LinkedHashSet<QName>();

   private final Map<String, Set<TypedXPath>> typeDeclarations = new LinkedHashMap<String, Set<TypedXPath>>();

   public ModelBean(String id, String name)
   {
      super(id, name);
   }

   public long getModelOID()
   {
      return modelOID;
   }

   public void setModelOID(long modelOID)
   {
      this.modelOID = modelOID;
   }

   public boolean isDisabled()
   {
      return disabled;
   }

   public void setDisabled(boolean disabled)
   {
      this.disabled = disabled;
   }

   public Date getValidFrom()
   {
      return validFrom;
   }

   public void setValidFrom(Date validFrom)
   {
      this.validFrom = validFrom;
   }

   public IProcessDefinition findProcessDefinition(String id)
   {
      return processDefinitions.get(id);
   }

   public void addProcessDefinition(ProcessDefinitionBean processDefinition)
   {
      processDefinitions.put(processDefinition.getId(), processDefinition);
   }

   public IData findData(String id)
   {
      return data.get(id);
   }

   public void addData(DataBean dataItem)
   {
      data.put(dataItem.getId(), dataItem);
   }

   public Set<QName> getImplementedInterfaces()
   {
      return implementedInterfaces;
   }

   /**
    * The XPaths of the structured type declared under the id; none for an unknown id.
    */
   public Set<TypedXPath> getTypeDeclarationXPaths(String id)
   {
      Set<TypedXPath> xPaths = typeDeclarations.get(id);
      return xPaths == null ? new LinkedHashSet<TypedXPath>() : xPaths;
   }

   public void addTypeDeclaration(String id, Set<TypedXPath> xPaths)
   {
      typeDeclarations.put(id, xPaths);
   }
}
