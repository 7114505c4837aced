/*
 * Supplies the AbstractRestExceptionResource an implementer provides for rendering errors.
 */
package com.hp.symphony.rest.server.exception;

import org.hp.symphony.rest.server.exception.AbstractRestExceptionResource;

public interface RestExceptionResourceCallback {
    public AbstractRestExceptionResource getRestExceptionResource();
}
