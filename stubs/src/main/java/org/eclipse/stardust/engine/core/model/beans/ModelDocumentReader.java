package org.eclipse.stardust.engine.core.model.beans;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.struct.TypedXPath;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in helper of the process engine's two model readers: builds a model with its processes,
 * activities, transitions, data and attributes from an XML document, given the element and
 * attribute names of the document's form. Elements of other names are read through. A type
 * declaration holds an XML schema: each element of it, nested in inline types, gives an XPath of
 * the type (a list where it may occur more than once); a data names its type by a declared type
 * element or by the attribute carnot:engine:dataType.
 */
public class ModelDocumentReader
{
   private static final String XSD = "http://www.w3.org/2001/XMLSchema";

   private static final String DATA_TYPE = "carnot:engine:dataType";

   private final String process, activity, transition, data, attribute, description, implement,
         typeDeclaration, declaredType;

   private final String id, name, from, to, value, modelRef, processRef;

   /**
    * @param elements the names of process, activity, transition, data, attribute, description,
    *           implemented process interface, type declaration and a data's declared type
    * @param attributes the names of id, name, from, to, (attribute) value, and the providing
    *           model and process of an implemented interface
    */
   public ModelDocumentReader(String[] elements, String[] attributes)
   {
      process = elements[0];
      activity = elements[1];
      transition = elements[2];
      data = elements[3];
      attribute = elements[4];
      description = elements[5];
      implement = elements[6];
      typeDeclaration = elements[7];
      declaredType = elements[8];
      id = attributes[0];
      name = attributes[1];
      from = attributes[2];
      to = attributes[3];
      value = attributes[4];
      modelRef = attributes[5];
      processRef = attributes[6];
   }

   public IModel read(InputStream stream)
   {
      try
      {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         Element root = factory.newDocumentBuilder().parse(stream).getDocumentElement();
         ModelBean model = new ModelBean(attribute(root, id), attribute(root, name));
         readChildren(root, model, model, null);
         return model;
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   private void readChildren(Element parent, ModelBean model, ModelElementBean owner,
         List<String[]> transitions)
   {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (!(node instanceof Element))
         {
            continue;
         }
         Element element = (Element) node;
         String tag = element.getLocalName();
         if (tag.equals(process))
         {
            ProcessDefinitionBean processDefinition = new ProcessDefinitionBean(
                  attribute(element, id), attribute(element, name));
            model.addProcessDefinition(processDefinition);
            List<String[]> links = new ArrayList<String[]>();
            readChildren(element, model, processDefinition, links);
            for (String[] link : links)
            {
               processDefinition.addTransition(link[0], link[1]);
            }
         }
         else if (tag.equals(activity) && owner instanceof ProcessDefinitionBean)
         {
            ActivityBean activityBean = new ActivityBean(attribute(element, id),
                  attribute(element, name));
            ((ProcessDefinitionBean) owner).addActivity(activityBean);
            readChildren(element, model, activityBean, transitions);
         }
         else if (tag.equals(transition) && transitions != null)
         {
            transitions.add(new String[] {attribute(element, from), attribute(element, to)});
         }
         else if (tag.equals(data))
         {
            DataBean dataBean = new DataBean(attribute(element, id), attribute(element, name));
            model.addData(dataBean);
            readChildren(element, model, dataBean, transitions);
         }
         else if (tag.equals(attribute))
         {
            owner.setAttribute(attribute(element, name), attribute(element, value));
         }
         else if (tag.equals(implement))
         {
            model.getImplementedInterfaces().add(
                  new QName(attribute(element, modelRef), attribute(element, processRef)));
         }
         else if (tag.equals(typeDeclaration))
         {
            Set<TypedXPath> xPaths = new HashSet<TypedXPath>();
            TypedXPath root = new TypedXPath("", null, false);
            xPaths.add(root);
            readXPaths(element, root, xPaths);
            model.addTypeDeclaration(attribute(element, id), xPaths);
         }
         else if (tag.equals(declaredType))
         {
            owner.setAttribute(DATA_TYPE, attribute(element, id));
         }
         else if (tag.equals(description))
         {
            owner.setDescription(element.getTextContent().trim());
         }
         else
         {
            readChildren(element, model, owner, transitions);
         }
      }
   }

   /**
    * The schema's elements below the parent; a global element of the schema is the type itself.
    */
   private static void readXPaths(Element parent, TypedXPath parentXPath, Set<TypedXPath> xPaths)
   {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (!(node instanceof Element))
         {
            continue;
         }
         Element element = (Element) node;
         TypedXPath xPath = parentXPath;
         if (XSD.equals(element.getNamespaceURI()) && "element".equals(element.getLocalName())
               && !"schema".equals(parent.getLocalName()))
         {
            String maxOccurs = element.getAttribute("maxOccurs");
            xPath = new TypedXPath((parentXPath.getXPath().length() == 0 ? ""
                  : parentXPath.getXPath() + "/") + element.getAttribute("name"), parentXPath,
                  "unbounded".equals(maxOccurs)
                        || (maxOccurs.length() > 0 && Integer.parseInt(maxOccurs) > 1));
            xPaths.add(xPath);
         }
         readXPaths(element, xPath, xPaths);
      }
   }

   private static String attribute(Element element, String attributeName)
   {
      return element.hasAttribute(attributeName) ? element.getAttribute(attributeName) : null;
   }
}
