/*
 * Reports a request whose HTTP method no handler accepts, as a 405 response with a plain-text body
 * and an Allow header. The constructor copies the allowed methods into a sorted set.
 * serializeResponse first adds the implied methods, then builds the comma list once and uses that
 * same string for both the Allow header and the localized message.
 */
package com.hp.symphony.rest.server.registry.index.error;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.registry.SearchMethodState;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.mime.MediaType;

public class MethodNotAllowedError implements SearchMethodState.Error {

    private String usedMethod;
    /**
     * A TreeSet keeps the methods sorted and free of duplicates, and it can grow when the implied
     * methods are added.
     */
    private Set<String> allowedMethods;

    public MethodNotAllowedError(final String usedMethod, final Collection<String> allowedMethods) {
        this.usedMethod = usedMethod;
        // The copy means that adding HEAD and OPTIONS later never changes the caller's collection.
        this.allowedMethods = new TreeSet<String>(allowedMethods);
    }

    public void serializeResponse(final HttpServletResponse httpResponse)
            throws IOException {

        // This must run before the list is built, or HEAD and OPTIONS would be missing from the
        // header and the message; calling it again adds nothing new.
        addImpliedHeadMethod();
        final String allowContent = allowedMethodCommaList();
        httpResponse.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); // 405
        httpResponse.setContentType(MediaType.TEXT_PLAIN.toString());
        httpResponse.setHeader("Allow", allowContent); //$NON-NLS-1$

        L10n localizedMessage;
        localizedMessage = new L10nRest("MethodNotAllowedError.cantHandleMethod") //$NON-NLS-1$
                                                                                  .arg(usedMethod)
                                                                                  .arg(allowContent);
        httpResponse.getWriter().print(localizedMessage);
    }

    /**
     * For example, {GET, POST} becomes "GET, HEAD, OPTIONS, POST" once the implied methods are
     * added, because the separator is empty before the first entry.
     */
    private String allowedMethodCommaList() {
        final StringBuffer result = new StringBuffer();
        String commaValue = ""; //$NON-NLS-1$
        for (final String method : allowedMethods) {
            result.append(commaValue);
            result.append(method);
            commaValue = ", "; //$NON-NLS-1$
        }

        return result.toString();
    }

    /**
     * HEAD is added only when GET is allowed, but OPTIONS is added in every case.
     */
    private void addImpliedHeadMethod() {
        if (allowedMethods.contains("GET")) { //$NON-NLS-1$
            allowedMethods.add("HEAD"); //$NON-NLS-1$
        }
        allowedMethods.add("OPTIONS"); //$NON-NLS-1$
    }
}
