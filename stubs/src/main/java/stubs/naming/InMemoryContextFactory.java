package stubs.naming;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for an application server's naming service (JNDI): one in-memory name space for the
 * JVM, with bind, rebind, unbind and lookup by the full name (e.g. "java:comp/env/jdbc/db").
 * jndi.properties beside the classes makes it the initial context factory.
 */
public class InMemoryContextFactory implements InitialContextFactory
{
   private static final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

   public Context getInitialContext(final Hashtable<?, ?> environment)
   {
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
            new Class[] {Context.class}, (proxy, method, args) -> {
               String name = args == null ? null : String.valueOf(args[0]);
               switch (method.getName())
               {
               // An empty name throws NameNotFoundException here, whereas Context returns a new
               // instance of this context.
               case "lookup":
                  Object bound = bindings.get(name);
                  if (bound == null)
                  {
                     throw new NameNotFoundException(name);
                  }
                  return bound;
               case "bind":
                  if (bindings.putIfAbsent(name, args[1]) != null)
                  {
                     throw new NameAlreadyBoundException(name);
                  }
                  return null;
               case "rebind":
                  bindings.put(name, args[1]);
                  return null;
               case "unbind":
                  bindings.remove(name);
                  return null;
               case "close":
                  return null;
               case "getEnvironment":
                  return environment;
               // list, createSubcontext and other methods a real Context implements throw here.
               default:
                  throw new OperationNotSupportedException(method.getName());
               }
            });
   }
}
