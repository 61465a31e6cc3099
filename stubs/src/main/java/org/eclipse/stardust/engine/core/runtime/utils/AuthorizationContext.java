package org.eclipse.stardust.engine.core.runtime.utils;

/**
 * Stand-in for the process engine's authorization context (what a permission is asked for).
 */
public class AuthorizationContext
{
}
