/*
 * Captures, once and in the constructor, the values the method search reads from a servlet
 * request: the HTTP method, the path below the context and servlet, the body media type and the
 * Accept header. Only the HTTP method and the wrapped servlet request can be replaced later. The
 * alt query parameter overrides the Accept header, either directly or through a shortcut map.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.http.StandardHttpMethods;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.mime.MediaType;

/**
 * The servlet request with what the method search needs: HTTP method, request path below the servlet
 * (percent-encoded), input media type and the Accept header (replaced by the <code>alt</code> parameter).
 */
public class EnhancedRequest {

    /**
     * Body type assumed for a POST or PUT that arrives without a Content-Type.
     */
    private static final MediaType OCTET_STREAM = MediaType.valueOf("application/octet-stream");

    private HttpServletRequest baseServletRequest;
    private String httpMethod;
    private final String requestPath;
    private final MediaType inputMediaType;
    private final AcceptHeader acceptHeader;

    public EnhancedRequest(HttpServletRequest request, Map<String,String> alternateShortcutMap) {
        this.baseServletRequest = request;
        this.httpMethod = request.getMethod();

        String path = request.getRequestURI();
        String prefix = request.getContextPath() + request.getServletPath();
        // Cutting the raw URI keeps its percent-encoding. For example, context /app, servlet /rest
        // and URI /app/rest/a%20b give /a%20b. When the URI does not start with that prefix, the
        // path info is used instead, or an empty path if there is none.
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        } else {
            path = request.getPathInfo() != null ? request.getPathInfo() : "";
        }
        this.requestPath = path;

        // There are three cases: a declared type, with charset removed by cleanParameter;
        // octet-stream for POST or PUT without a type; otherwise null. GET and DELETE without a
        // type therefore report a null input type.
        String contentType = request.getContentType();
        if (contentType != null) {
            this.inputMediaType = MediaType.valueOf(contentType).cleanParameter("charset");
        } else if (StandardHttpMethods.METHODS_WITH_BODY.contains(httpMethod)) {
            this.inputMediaType = OCTET_STREAM;
        } else {
            this.inputMediaType = null;
        }

        String accept = request.getHeader("Accept");
        String alt = request.getParameter("alt");
        // alt wins even when an Accept header is present. A key of the map is replaced by its
        // value, and any other alt value is used as the Accept value itself. For example, alt=json
        // with json mapped to application/json yields application/json. A null map is tolerated.
        if (alt != null) {
            accept = alternateShortcutMap != null && alternateShortcutMap.containsKey(alt)
                ? alternateShortcutMap.get(alt) : alt;
        }
        // Built even when accept is null, which happens with neither a header nor alt.
        this.acceptHeader = new AcceptHeader(accept);
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * The input media type was already chosen from the original method, so changing the method
     * afterwards does not revisit it.
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public MediaType getInputMediaType() {
        return inputMediaType;
    }

    public AcceptHeader getAcceptHeader() {
        return acceptHeader;
    }

    public HttpServletRequest getBaseServletRequest() {
        return baseServletRequest;
    }

    public void setBaseServletRequest(HttpServletRequest baseServletRequest) {
        this.baseServletRequest = baseServletRequest;
    }

    @Override
    public String toString() {
        return String.format("%s %s [Content-Type: %s] [Accept: %s]", httpMethod, requestPath, inputMediaType,
                acceptHeader);
    }
}
