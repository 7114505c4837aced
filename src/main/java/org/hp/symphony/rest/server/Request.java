package org.hp.symphony.rest.server;

/**
 * Bean for subclasses to have access to info
 * @deprecated Superseded by RestContext
 *
 */
@Deprecated
public interface Request extends RestContext
{

}
