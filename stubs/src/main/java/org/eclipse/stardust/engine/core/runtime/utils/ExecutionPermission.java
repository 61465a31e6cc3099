package org.eclipse.stardust.engine.core.runtime.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the process engine's declaration of the permission a method needs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExecutionPermission
{
   enum Id
   {
      readDataValues
   }

   enum Scope
   {
      data
   }

   enum Default
   {
      OWNER, ALL
   }

   Id id();

   Scope scope();

   Default[] defaults() default {};

   boolean administratorOverride() default true;

   /**
    * Whether the permission is checked by the caller, per object, instead of on entry.
    */
   boolean defer() default false;
}
