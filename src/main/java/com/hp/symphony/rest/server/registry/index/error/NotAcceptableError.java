/*
 * Reports that no candidate media type satisfies the request's Accept header, as a 406 plain-text
 * response. The constructor builds the encoded form of each candidate right away, so the message
 * receives the candidate list, the Accept header and the encoded list.
 */
package com.hp.symphony.rest.server.registry.index.error;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.mime.MediaType;

public class NotAcceptableError implements SearchMethodState.Error {

    private AcceptHeader requestsAccept;
    private List<MediaType> candidateTypes;
    /**
     * This runs parallel to candidateTypes, holding one toEncodedString value per candidate in the
     * same order.
     */
    private List<String> escapedCandidateTypes;

    public NotAcceptableError(final AcceptHeader requestsAccept,
                              final List<MediaType> canditeTypes) {
        this.requestsAccept = requestsAccept;
        this.candidateTypes = canditeTypes;
        buildEscapedCandidateTypes();
    }

    public void serializeResponse(final HttpServletResponse httpResponse) throws IOException {

        httpResponse.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE); // 406
        httpResponse.setContentType(MediaType.TEXT_PLAIN.toString());
        L10n localizedMessage;
        // The arguments go in the order candidates, Accept header, then encoded candidates, which
        // must match the message key's placeholders.
        localizedMessage = new L10nRest("NotAcceptableError.notAcceptable") // $NON-NLS-1$
                                                                            .arg(candidateTypes)
                                                                            .arg(requestsAccept)
                                                                            .arg(escapedCandidateTypes);
        httpResponse.getWriter().print(localizedMessage);
    }

    private void buildEscapedCandidateTypes() {
        escapedCandidateTypes = new ArrayList<String>();
        // A null candidate list gives an empty encoded list instead of an exception.
        if (candidateTypes != null) {
            for (MediaType escapedCandidateType : candidateTypes) {
                escapedCandidateTypes.add(escapedCandidateType.toEncodedString());
            }
        }
    }
}
