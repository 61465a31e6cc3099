package org.eclipse.stardust.engine.core.model.beans;

/**
 * Stand-in for the process engine's default configuration variables provider.
 */
public class DefaultConfigurationVariablesProvider implements IConfigurationVariablesProvider
{
}
