/*
 * Maps a RestException error code to an HTTP status. A client error or an invalid paging parameter
 * gives bad request, a failed precondition gives precondition failed, and any other code gives
 * internal error.
 */
package com.hp.symphony.rest.server;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.server.util.HttpStatusCodes;

/**
 * Maps the error code of a <code>RestException</code> to an HTTP status.
 */
public class ErrorMapper {

    public int getHttpStatus(QName errorCode) {
        if (RestErrorCodes.CLIENT_ERROR.equals(errorCode) || RestErrorCodes.INVALID_PAGING_PARAMETER.equals(errorCode)) {
            return HttpStatusCodes.BAD_REQUEST;
        }
        if (RestErrorCodes.PRECONDITION_FAILED.equals(errorCode)) {
            return HttpStatusCodes.PRECONDITION_FAILED;
        }
        return HttpStatusCodes.INTERNAL_ERROR;
    }
}
