/*
 * Reports a query string that no candidate method accepts, as a 400 plain-text response listing
 * the parameters received and the query variables the urlet declares. Both are kept as sorted
 * copies, so the message order does not depend on the request or on the caller's set.
 */
package com.hp.symphony.rest.server.registry.index.error;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;

public class WrongQueryParametersError implements SearchMethodState.Error {

    private final Set<String> methodParameters;
    private final Set<String> queryParameters;

    public WrongQueryParametersError(final Set<String> methodParameters,
                                     final Enumeration<String> queryParameters) {
        this.methodParameters = new TreeSet<String>(methodParameters);
        // Collections.list drains the enumeration, so it is used up here; for example, the names q
        // and page are stored as [page, q].
        final ArrayList<String> queryParamsList = Collections.list(queryParameters);
        this.queryParameters = new TreeSet<String>(queryParamsList);
    }

    public void serializeResponse(final HttpServletResponse httpResponse) throws IOException {
        httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST); // 400
        httpResponse.setContentType(MediaType.TEXT_PLAIN.toString());
        L10n localizedMessage;
        // The received parameters come first and the declared variables second, which must match
        // the message key's placeholders.
        localizedMessage = new L10nRest("WrongQueryParametersError.wrongQuery") // $NON-NLS-1$
                                                                                .arg(queryParameters)
                                                                                .arg(methodParameters);
        httpResponse.getWriter().print(localizedMessage);
    }
}
