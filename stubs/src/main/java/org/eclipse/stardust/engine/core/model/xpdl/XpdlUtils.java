package org.eclipse.stardust.engine.core.model.xpdl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.model.beans.IConfigurationVariablesProvider;
import org.eclipse.stardust.engine.core.model.beans.ModelDocumentReader;

/**
 * Stand-in for the process engine's XPDL loader. It reads a subset of XPDL 2.x: the package with
 * its description, workflow processes, activities, transitions, data fields and extended
 * attributes, type declarations with an XML schema and the declared types of data fields, and
 * Implements elements naming a process interface of another package (PackageRef, ProcessRef)
 * that the package implements.
 */
public class XpdlUtils
{
   private static final ModelDocumentReader reader = new ModelDocumentReader(new String[] {
         "WorkflowProcess", "Activity", "Transition", "DataField", "ExtendedAttribute",
         "Description", "Implements", "TypeDeclaration", "DeclaredType"}, new String[] {"Id",
         "Name", "From", "To", "Value", "PackageRef", "ProcessRef"});

   public static IModel loadXpdlModel(File file, IConfigurationVariablesProvider provider)
   {
      try (InputStream stream = new FileInputStream(file))
      {
         return reader.read(stream);
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }

   private XpdlUtils()
   {
   }
}
