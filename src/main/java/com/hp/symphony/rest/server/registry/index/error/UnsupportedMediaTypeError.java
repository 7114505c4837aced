/*
 * Reports a request body whose media type no candidate method consumes, as a 415 plain-text
 * response. UrletRecordHolderImpl.limitByContentType creates it with the request's content type
 * and the media types of the candidates left after HTTP method selection.
 */
package com.hp.symphony.rest.server.registry.index.error;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;

public class UnsupportedMediaTypeError implements SearchMethodState.Error {

    private MediaType requestMediaType;
    /**
     * The list is stored exactly as passed, with no copy made.
     */
    private List<MediaType> possibleMediaTypes;

    public UnsupportedMediaTypeError(final MediaType requestMediaType,
                                     final List<MediaType> possibleMediaTypes) {
        this.requestMediaType = requestMediaType;
        this.possibleMediaTypes = possibleMediaTypes;
    }

    public void serializeResponse(final HttpServletResponse httpResponse) throws IOException {

        // 415
        httpResponse.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
        httpResponse.setContentType(MediaType.TEXT_PLAIN.toString());
        L10n localizedMessage;
        // The possible types come first and the request's type second, matching the argument order
        // of the message key.
        localizedMessage = new L10nRest("UnsupportedMediaTypeError.unsupportedMediaType") // $NON-NLS-1$
                                                                                          .arg(possibleMediaTypes)
                                                                                          .arg(requestMediaType);
        httpResponse.getWriter().print(localizedMessage);
    }
}
