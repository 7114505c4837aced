/*
 * Holds the urlets, aliases and extensions set on it and pushes them into an injected
 * UrletRegistry once. The registry must be set through setRegistry or setUrletRegistry before
 * register runs, because register calls it without a null check whenever one of the arrays is
 * non-null. Urlets and aliases are added at this registrar's priority, which starts at the
 * registry default of 0.5. Extensions are added without a priority.
 */
package org.hp.symphony.rest.server.registry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrletRegistrar implements UrletRegistryAware,
		IUrletRegistrar {

	private static final Log logger = LogFactory.getLog(UrletRegistrar.class);
	protected UrletRegistry registry;
	private double priority = UrletRegistry.DEFAULT_PRIORITY;
	private Object[] urlets;
	private UrletAlias[] urletAliases;
	private Object[] urletExtensions;
	
	private boolean registered = false;

	public void setRegistry(UrletRegistry registry) {
		this.registry = registry;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public double getPriority() {
		return this.priority;
	}

	public void setUrlets(Object[] urlets) {
		this.urlets = urlets;
	}

	public void setUrletAliases(UrletAlias[] urletAliases) {
		this.urletAliases = urletAliases;
	}

	public void setUrletExtensions(Object[] urletExtensions) {
		this.urletExtensions = urletExtensions;
	}

	/*
	 * Adds the configured urlets, aliases and extensions to the registry.
	 * Only the first call registers; later calls log a warning and return.
	 */
	public void register() {
		if (registered) {
			logger.warn(String.format("%s is already registered. Skipping...",
					toString()));
			return;
		}

		// The flag is set before anything is added, so if an add throws, a later call still
		// returns early and does not retry.
		registered = true;

		if (urlets != null) {
			for (Object urlet : urlets)
				registry.addUrlet(urlet, priority);
		}

		if (urletAliases != null) {
			for (UrletAlias alias : urletAliases)
				registry.addUrletAlias(alias, priority);
		}

		if (urletExtensions != null) {
			for (Object extension : urletExtensions)
				registry.addUrletExtension(extension);
		}
	}

	public void setUrletRegistry(UrletRegistry urletRegistry) {
		this.setRegistry(urletRegistry);
	}

}
