/*
 * Base document resource for error responses, initialised from a RestException or from any
 * Throwable.
 */
package org.hp.symphony.rest.server.exception;

import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.resource.model.DocumentResource;

public abstract class AbstractRestExceptionResource extends DocumentResource<Object>{
	public abstract void init(RestException exception);
	public abstract void init(Throwable exception);
}
