/*
 * Stand-in for the plug-in runtime's loading of plug-ins: outside OSGi, it reads every plugin.xml
 * on the classpath into one extension registry.
 */
package stubs.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The runtime's part outside OSGi: an extension registry holding every plugin.xml on the
 * classpath, each under its plug-in's id.
 */
public class PluginRegistry
{
   /**
    * Builds the registry and makes it the default one.
    */
   public static void install() throws Exception
   {
      Object token = new Object();
      IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null,
            null), token, token);
      Enumeration<URL> xmls = PluginRegistry.class.getClassLoader().getResources("plugin.xml");
      while (xmls.hasMoreElements())
      {
         URL xml = xmls.nextElement();
         try (InputStream in = xml.openStream())
         {
            registry.addContribution(in, ContributorFactorySimple.createContributor(pluginId(xml)),
                  false, xml.toString(), null, token);
         }
      }
      RegistryFactory.setDefaultRegistryProvider(() -> registry);
   }

   /**
    * The parts ship no bundle manifest: their id is the namespace of the extension point that
    * their own extensions name. A library's id is the bundle name in its manifest.
    */
   private static String pluginId(URL xml) throws Exception
   {
      Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            xml.toString()).getDocumentElement();
      NodeList points = plugin.getElementsByTagName("extension-point");
      NodeList extensions = plugin.getElementsByTagName("extension");
      for (int i = 0; i < extensions.getLength(); i++)
      {
         String point = ((Element) extensions.item(i)).getAttribute("point");
         for (int j = 0; j < points.getLength(); j++)
         {
            if (point.endsWith("." + ((Element) points.item(j)).getAttribute("id")))
            {
               return point.substring(0, point.lastIndexOf('.'));
            }
         }
      }
      try (InputStream manifest = new URL(xml, "META-INF/MANIFEST.MF").openStream())
      {
         return new Manifest(manifest).getMainAttributes().getValue("Bundle-SymbolicName")
               .split(";")[0].trim();
      }
   }
}
