package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10nRest;

import org.hp.symphony.rest.server.ServerRestException;

/**
 * A factory providing the instances of urlets from the runtime context.
 * 
 */
public interface UrletInstanceFactory {
	/**
	 * The factory providing the read only instances.
	 */
	final static public UrletInstanceFactory ReadOnlyFactory = new ReadOnlyFactory();

	public Object getInstance();
	
	static class ReadOnlyFactory implements UrletInstanceFactory {
		@Override
		public Object getInstance() {
			// Always throws; records holding this factory can be described but cannot serve an
			// instance.
			throw new ServerRestException(new L10nRest(""));
		}
	}

}
