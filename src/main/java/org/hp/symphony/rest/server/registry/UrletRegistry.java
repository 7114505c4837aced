/*
 * Registry that accepts urlet instances and aliases, optionally with a priority that defaults to
 * 0.5; aliases can also be removed.
 */
package org.hp.symphony.rest.server.registry;

public interface UrletRegistry {
	
	double DEFAULT_PRIORITY = 0.5;

	void addUrlet(Object classInstance);
	void addUrlet(Object classInstance, double priority);

	@Deprecated
	void addUrletExtension(Object classInstance);
	
	void addUrletAlias(UrletAlias urletAlias);
	void addUrletAlias(UrletAlias urletAlias, double priority);
	boolean removeUrletAlias(UrletAlias urletAlias);
}
