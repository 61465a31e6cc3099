package org.eclipse.stardust.engine.core.model.beans;

import java.io.InputStream;

import org.eclipse.stardust.engine.api.model.IModel;

/**
 * Stand-in for the process engine's reader of its own model XML, in this small form:
 * <pre>
 * &lt;model id="" name=""&gt;
 *    &lt;description&gt;...&lt;/description&gt; &lt;attribute name="" value=""/&gt;
 *    &lt;typeDeclaration id=""&gt; an XML schema &lt;/typeDeclaration&gt;
 *    &lt;data id="" name=""&gt; &lt;declaredType id=""/&gt; &lt;/data&gt;
 *    &lt;processDefinition id="" name=""&gt;
 *       &lt;activity id="" name=""/&gt; &lt;transition from="" to=""/&gt;
 *    &lt;/processDefinition&gt;
 *    &lt;implements model="" process=""/&gt;
 * &lt;/model&gt;
 * </pre>
 * Every element may hold a description and attributes; "implements" names a process interface of
 * another model (its id) that the model implements; "declaredType" names the structured type of a
 * data.
 */
public class DefaultXMLReader
{
   private static final ModelDocumentReader reader = new ModelDocumentReader(new String[] {
         "processDefinition", "activity", "transition", "data", "attribute", "description",
         "implements", "typeDeclaration", "declaredType"}, new String[] {"id", "name", "from",
         "to", "value", "model", "process"});

   public DefaultXMLReader(boolean validating, IConfigurationVariablesProvider provider)
   {
   }

   public IModel importFromXML(InputStream stream)
   {
      return reader.read(stream);
   }
}
