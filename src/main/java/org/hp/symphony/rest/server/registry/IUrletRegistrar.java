/*
 * Configures a priority, urlets, aliases and extensions; register() then hands them to a registry.
 */
package org.hp.symphony.rest.server.registry;

public interface IUrletRegistrar {
	public void setPriority(double priority);
	public double getPriority();
	public void setUrlets(Object[] urlets);
	public void setUrletAliases(UrletAlias[] urletAliases);
	public void setUrletExtensions(Object[] urletExtensions);
	public void register();
}
