/*
 * ServerRestException is a RestException that every constructor creates by delegating to the
 * three-argument form, passing null for any omitted message, error code or cause. It can also
 * carry a Response, which stays null until setResponse is called.
 */
package org.hp.symphony.rest.server;

import com.hp.symphony.rest.l10n.L10n;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.RestException;

/**
 * Exception for server consumers
 *
 */
public class ServerRestException extends RestException {
    private static final long serialVersionUID = 4452742565760781964L;
    private Response response;

    public ServerRestException(L10n message) {
        this(message,null,null);
    }

    public ServerRestException(Throwable t) {
        this(null,null,t);
    }

    public ServerRestException(QName errorCode) {
        this(null,errorCode,null);
    }

    public ServerRestException(L10n message, Throwable t) {
        this(message,null,t);
    }

    public ServerRestException(QName errorCode,Throwable t) {
        this(null,errorCode,t);
    }

    public ServerRestException(L10n message, QName errorCode) {
        this(message,errorCode,null);
    }

    public ServerRestException(L10n message, QName errorCode, Throwable t){
        super(message,errorCode,t);
    }

    /*Internal*/ public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
