/*
 * Writes a 404 plain-text response that names the request path given to the constructor.
 */
package com.hp.symphony.rest.server.registry.index.error;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;

public class NotFoundError implements SearchMethodState.Error {

    private String requestPath;

    public NotFoundError(final String requestPath) {
        this.requestPath = requestPath;
    }

    public void serializeResponse(final HttpServletResponse httpResponse) throws IOException {
        httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
        // The content type is set before getWriter is called, so the writer's character encoding
        // can follow it.
        httpResponse.setContentType(MediaType.TEXT_PLAIN.toString());
        L10n localizedMessage;
        localizedMessage = new L10nRest("NotFoundError.noUrlet") //$NON-NLS-1$
                                                                 .arg(requestPath);
        httpResponse.getWriter().print(localizedMessage);
    }
}
