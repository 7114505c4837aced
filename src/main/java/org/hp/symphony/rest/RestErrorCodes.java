/*
 * Defines the qualified names used as RestException error codes, all in one namespace, so codes
 * compare by namespace and local name.
 */
package org.hp.symphony.rest;

import javax.xml.namespace.QName;

/**
 * Error codes of <code>RestException</code>s.
 */
public final class RestErrorCodes {

    /**
     * Namespace URI of every code here; changing it changes the QName of each code.
     */
    private static final String NAMESPACE = "http://symphony.hp.org/rest/errors";

    public static final QName CLIENT_ERROR = new QName(NAMESPACE, "client-error");

    public static final QName INVALID_PAGING_PARAMETER = new QName(NAMESPACE, "invalid-paging-parameter");

    public static final QName PRECONDITION_FAILED = new QName(NAMESPACE, "precondition-failed");

    private RestErrorCodes() {
    }
}
