/*
 * Callback through which a component receives the UrletRegistry it uses.
 */
package org.hp.symphony.rest.server.registry;

public interface UrletRegistryAware {

	public void setUrletRegistry(UrletRegistry urletRegistry);
}
