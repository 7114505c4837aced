/*
 * Checks the HTTP status ErrorMapper gives each error code: the known client codes give 400 or
 * 412, and any other code, null included, gives 500.
 */
package com.hp.symphony.rest.server;

import static org.junit.Assert.assertEquals;

import javax.xml.namespace.QName;

import org.hp.symphony.rest.RestErrorCodes;
import org.junit.Test;

public class ErrorMapperTest {

    @Test
    public void errorCodesMapToHttpStatuses() {
        ErrorMapper mapper = new ErrorMapper();
        assertEquals(400, mapper.getHttpStatus(RestErrorCodes.CLIENT_ERROR));
        assertEquals(400, mapper.getHttpStatus(RestErrorCodes.INVALID_PAGING_PARAMETER));
        assertEquals(412, mapper.getHttpStatus(RestErrorCodes.PRECONDITION_FAILED));
        // A code that shares only the namespace still gets 500, so both the namespace and the
        // local part have to match.
        assertEquals(500, mapper.getHttpStatus(new QName(RestErrorCodes.CLIENT_ERROR.getNamespaceURI(), "other")));
        assertEquals(500, mapper.getHttpStatus(new QName("client-error")));
        assertEquals(500, mapper.getHttpStatus(null));
    }
}
