package org.eclipse.stardust.engine.core.model.beans;

/**
 * Stand-in for the process engine's source of model configuration variables. The stand-in model
 * readers substitute no variables.
 */
public interface IConfigurationVariablesProvider
{
}
