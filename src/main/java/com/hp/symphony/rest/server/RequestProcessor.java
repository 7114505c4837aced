/*
 * Dispatches each servlet request to a handler method looked up in the urlet registry, using
 * settings injected through setters and completed by init(). handleRequest wraps the real dispatch
 * in a fault barrier that turns any Throwable into a 500 response. Dispatch wraps the request with
 * the shortcut map, looks up a method, lets HEAD fall back to the GET handler with a body-counting
 * response, answers OPTIONS with an Allow header, and otherwise serializes the lookup error. For a
 * found method it builds the base URI from configured or detected endpoints plus context and
 * servlet path, then hands everything to MethodInvoker. init() copies the mappers, registry,
 * generator and relative-URI flag into the parameter object the invoker receives, so the setters
 * are expected to run before it.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.exception.RestExceptionResourceCallback;
import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.util.OptionsHelper;
import com.hp.symphony.rest.util.ExceptionHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.server.exception.AbstractRestExceptionResource;
import org.hp.symphony.rest.server.registry.UrletRegistryAware;
import org.hp.symphony.rest.server.util.HttpStatusCodes;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RequestProcessor implements UrletRegistryAware, ApplicationContextAware {
    private static final Log logger = LogFactory.getLog(RequestProcessor.class);

    private UrletRegistry urletRegistry;

    private MimeTypeMapper mimeTypeMapper;
    private ErrorMapper errorMapper;

    /**
     * Handed to every EnhancedRequest; held as a read-only view once set.
     */
    private Map<String,String> alternateShortcutMap;

    /**
     * Configured endpoints: both null means per-request detection, and init() rejects having only
     * one of them set.
     */
    private String httpURI;
    private String httpsURI;
    private String contextURI;

    private boolean defaultUrisRelative = true;

    private String generator;

    /**
     * Stays null until init() runs.
     */
    private MethodInvokerParameter methodInvokerParameter = null;

    private ApplicationContext applicationContext;

    private String restExceptionResourceName;


    /**
     * The interface-typed argument is cast to the concrete UrletRegistry, so any other
     * implementation fails here with ClassCastException.
     */
    public void setUrletRegistry(org.hp.symphony.rest.server.registry.UrletRegistry urletRegistry) {
        this.urletRegistry = (UrletRegistry) urletRegistry;
    }

    /**
     * To set the urlet registry in RequestProcessor, use
     * {@link #setUrletRegistry(org.hp.symphony.rest.server.registry.UrletRegistry)} instead of this method.
     */
    @Deprecated
    public void setUrletRegistry(UrletRegistry urletRegistry) {
        this.urletRegistry = urletRegistry;
    }

    public void setMimeTypeMapper(MimeTypeMapper mimeTypeMapper) {
        this.mimeTypeMapper = mimeTypeMapper;
    }

    public void setErrorMapper(ErrorMapper errorMapper) {
        this.errorMapper = errorMapper;
    }

    public Map<String,String> getAlternateShortcutMap() {
        return alternateShortcutMap;
    }

    public void setAlternateShortcutMap(Map<String,String> alternateShortcutMap) {
        // The getter returns a read-only view, but later changes made to the caller's map still
        // show through it; a null argument throws NullPointerException.
        this.alternateShortcutMap = Collections.unmodifiableMap(alternateShortcutMap);
    }

    public void setHttpURI(String httpURI) {
        // getValidURI turns an empty string into null and rejects malformed syntax with
        // IllegalStateException at configuration time rather than per request.
        this.httpURI = getValidURI(httpURI);
    }

    public void setHttpsURI(String httpsURI) {
        this.httpsURI = getValidURI(httpsURI);
    }

    public void setContextURI(String contextURI) {
        // An empty context URI becomes null, so appendContextAndServletPath falls back to the
        // request's own context path.
        this.contextURI = contextURI != null && contextURI.length() > 0 ? contextURI : null;
    }

    public void setDefaultUrisRelative(boolean defaultUrisRelative) {
        this.defaultUrisRelative = defaultUrisRelative;
    }

    public void setGenerator(String generator) {
        // A blank or whitespace-only generator counts as unset.
        if (generator == null || generator.trim().length() == 0) {
            this.generator = null;
        } else {
            this.generator = generator;
        }
    }

    /**
     * Fills in default mappers when none were injected and checks that the endpoints are
     * configured as a pair.
     */
    public void init() {
        if (mimeTypeMapper == null) {
            mimeTypeMapper = new MimeTypeMapper();
        }
        if (errorMapper == null) {
            errorMapper = new ErrorMapper();
        }
        // Neither endpoint set means autodetectBaseUri runs on each request; exactly one set
        // throws, because getBaseUri picks by isSecure() and would otherwise find null for one
        // scheme.
        if (httpURI == null && httpsURI == null) {
            logger.debug("Endpoint is not set up in the configuration, using from-request detection");
        } else if (httpsURI == null) {
            L10nRest localizedMessage = new L10nRest("RequestProcessor.httpsURINotInitialized");
            throw new IllegalStateException(localizedMessage.toString());
        } else if (httpURI == null) {
            L10nRest localizedMessage = new L10nRest("RequestProcessor.httpURINotInitialized");
            throw new IllegalStateException(localizedMessage.toString());
        }

        methodInvokerParameter = new MethodInvokerParameter(mimeTypeMapper, errorMapper, defaultUrisRelative, urletRegistry, generator);
    }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Catches Throwable, Errors included, so every failure becomes a 500 reply instead of
        // escaping to the container.
        try {
            handleRequestWithoutFaultBarrier(request, response);
        } catch (Throwable t) {
            String localizedMessage = new L10nRest("RequestProcessor.internalError").toString();
            logger.error(localizedMessage, t);

            String throwableAsString = localizedMessage;
            try {
                // If formatting the throwable itself fails, the body falls back to the localized
                // message alone.
                throwableAsString = ExceptionHelper.toString(t);
            } catch (RuntimeException ignore) {
            }

            // Clears headers and any buffered body from the failed handler so the error reply is
            // not mixed with partial output.
            response.reset();
            response.sendError(HttpStatusCodes.INTERNAL_ERROR, localizedMessage + "\r\n" + throwableAsString);
        }
    }


    private void handleRequestWithoutFaultBarrier(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {

        EnhancedRequest enhancedRequest = new EnhancedRequest(request, alternateShortcutMap);
        if (logger.isDebugEnabled())
            logger.debug(String.format("Handling request %s", enhancedRequest));

        // The first lookup uses the request exactly as received.
        SearchMethodState result = urletRegistry.findMethod(enhancedRequest);
        if (logger.isDebugEnabled())
            logger.debug(String.format("Found method: %s", result));

        // A HEAD request without its own handler is served by the GET handler, with the body discarded
        NoBodyResponseWrapper noBodyResponse = null;
        HttpServletResponse effectiveResponse;
        // The fallback applies only when no handler matched the HEAD request itself; if GET also
        // has no match, the GET lookup's error is the one serialized below, written to the
        // unwrapped response.
        if (result.isFailed() && enhancedRequest.getHttpMethod().equalsIgnoreCase("HEAD")) {
            enhancedRequest.setHttpMethod("GET");
            result = urletRegistry.findMethod(enhancedRequest);
            noBodyResponse = new NoBodyResponseWrapper(response);
            effectiveResponse = noBodyResponse;
        } else {
            effectiveResponse = response;
        }

        if (!result.isFailed()) {
            invokeMethod(result, enhancedRequest, effectiveResponse);
            // Flushing the wrapper's writer pushes buffered characters into the counting stream so
            // the count is complete; for example, "hello" written through the writer gives
            // Content-Length 5.
            if (noBodyResponse != null) {
                noBodyResponse.flushBuffer();
                response.setContentLength(noBodyResponse.getContentLenghtValue());
            }
        } else if (enhancedRequest.getHttpMethod().equalsIgnoreCase("OPTIONS")) {
            Set<String> methods = urletRegistry.getMethods(enhancedRequest);
            if (methods.size() > 0) {
                String allowValue = OptionsHelper.buildAllowHeader(methods);
                response.addHeader("Allow", allowValue);
                // Clearing the error makes the reply just the Allow header with the default
                // status.
                result.setError(null);
            }
        }
        // Reached for a failed lookup, a failed HEAD fallback, or an OPTIONS path with no methods.
        if (result.isFailed()) {
            result.getError().serializeResponse(response);
        }


    }

    private void invokeMethod(SearchMethodState result, EnhancedRequest request, HttpServletResponse response)
        throws IOException
    {
        // Parameters defined by the matched shortcut are layered over the request's own before the
        // handler sees them.
        if (result.getReqParameters() != null) {
            RequestWithParameters servletRequestWrapper = new RequestWithParameters(request.getBaseServletRequest(),
                    result.getReqParameters());
            request.setBaseServletRequest(servletRequestWrapper);
        }

        // The base URI is computed from the possibly rewrapped base request, and a new invoker is
        // built for each call.
        MethodInvoker methodInvoker = new MethodInvoker(request, result, response, getBaseUri(request
            .getBaseServletRequest()), methodInvokerParameter, getRestExceptionResourceCallback());

        methodInvoker.invoke();
    }


    /**
     * The bean is looked up on each call to the callback, so the context and bean name are read
     * when an exception resource is needed, not when the request starts.
     */
    private RestExceptionResourceCallback getRestExceptionResourceCallback() {
        return new RestExceptionResourceCallback() {

            @Override
            public AbstractRestExceptionResource getRestExceptionResource() {
                return (AbstractRestExceptionResource)applicationContext.getBean(restExceptionResourceName);
            }
        };
    }

    private String getBaseUri(HttpServletRequest request) {

        String baseURI = this.httpURI;

        // Secure requests take the https endpoint; since init() allows only both or neither, a
        // null here means detection.
        if (request.isSecure())
            baseURI = this.httpsURI;

        if (baseURI == null) {
            baseURI = autodetectBaseUri(request);
        }

        return appendContextAndServletPath(baseURI, request);

    }

    private static String autodetectBaseUri(HttpServletRequest request) {
        try {
            return new URI(request.getScheme(), null, request.getServerName(), request.getServerPort(), "/", null,
                    null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private String appendContextAndServletPath(String basePath, HttpServletRequest request) {
        StringBuilder builder = new StringBuilder(basePath);

        // Skip trailing '/' if any:
        if (builder.charAt(builder.length() - 1) == '/') {
            builder.deleteCharAt(builder.length() - 1);
        }

        // A configured context URI replaces the request's context path.
        String contextPath = (this.contextURI != null) ? this.contextURI : request.getContextPath();

        if (contextPath != null) {
            builder.append(contextPath);
        }

        if (request.getServletPath() != null) {
            builder.append(request.getServletPath());
        }

        // Add trailing slash, if absent:
        if (builder.charAt(builder.length() - 1) != '/') {
            builder.append('/');
        }

        return builder.toString();
    }


    /**
     * Null or empty yields null; anything else is returned in the parsed URI's string form.
     */
    private String getValidURI(String uri) {
        URI uriParsed;
        if (uri == null || uri.length() == 0)
            return null;

        try {
            uriParsed = new URI(uri);
            return uriParsed.toString();
        } catch (URISyntaxException e) {
            L10nRest localizedMessage = new L10nRest("RequestProcessor.uriSyntaxProblem", new Object[] {e.getInput(), e.getReason()});
            throw new IllegalStateException(localizedMessage.toString());
        }
    }

    /**
     * This wrapper is used to pass the request into method processing with additional parameters that were specified in
     * shortcut
     */
    private static class RequestWithParameters extends HttpServletRequestWrapper {

        /**
         * The request's own parameters merged with shortcut parameters, each shortcut value stored
         * as a single-element array.
         */
        private Map<String,String[]> requestParameters;

        private RequestWithParameters(HttpServletRequest httpServletRequest,
                Map<String,String> requestParameters) {
            super(httpServletRequest);
            // The original map is copied, not changed; a shortcut entry replaces any same-named
            // request parameter completely, so ?a=1&a=2 with shortcut a=x leaves a=[x].
            HashMap<String,String[]> paramHashMap = new HashMap<String,String[]>(super.getParameterMap());
            for (Map.Entry<String,String> requestParameter : requestParameters.entrySet()) {
                paramHashMap.put(requestParameter.getKey(), new String[] {requestParameter.getValue()});
            }
            this.requestParameters = paramHashMap;
        }

        @Override
        public String getParameter(String parameter) {
            // Returns the first value, or null when the name is absent.
            String[] value = requestParameters.get(parameter);
            if (value != null) {
                return value[0];
            }
            return null;
        }

        @Override
        public Map<String,String[]> getParameterMap() {
            // Returns the internal map itself, not a copy.
            return requestParameters;
        }

        @Override
        public Enumeration<String> getParameterNames() {
            return Collections.enumeration(requestParameters.keySet());
        }

        @Override
        public String[] getParameterValues(String parameter) {
            return requestParameters.get(parameter);
        }

    }


    /** Discards the response body, only counting its bytes so the content length can be reported. */
    private static final class NoBodyResponseWrapper extends HttpServletResponseWrapper {

        /**
         * Both are created lazily; the writer sits on the counting stream, so bytes are counted
         * whether the handler writes text or binary.
         */
        private PrintWriter writer = null;
        private CountingStream countingStream = null;

        NoBodyResponseWrapper(HttpServletResponse servletResponse) {
            super(servletResponse);
        }

        /**
         * Zero when the handler never asked for the stream or writer; text still held in the
         * writer is only counted after flushBuffer.
         */
        int getContentLenghtValue() {
            return countingStream == null ? 0 : countingStream.getByteCount();
        }

        @Override
        public void flushBuffer() {
            // Only the writer is flushed, and the wrapped response is not, so nothing is committed
            // here.
            if (writer != null) {
                writer.flush();
            }
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            if (writer == null) {
                // Counting uses the response's character encoding, or UTF-8 when none is set;
                // under UTF-8, "é" counts as 2 bytes.
                String charsetName = this.getCharacterEncoding() != null ? this.getCharacterEncoding() : "UTF-8";
                OutputStreamWriter osWriter = new OutputStreamWriter(getOutputStream(), charsetName);
                writer = new PrintWriter(osWriter);
            }
            return writer;
        }


        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            if (countingStream == null) {
                countingStream = new CountingStream();
            }
            return countingStream;
        }

        private static final class CountingStream extends ServletOutputStream {

            /**
             * Incremented by write calls; the bytes themselves are dropped.
             */
            private int byteCount = 0;

            public int getByteCount() {
                return byteCount;
            }

            @Override
            public void write(int b) throws IOException {
                byteCount++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byteCount += len;
            }
            /**
             * Non-blocking write support: always ready, and the listener is ignored.
             */
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(javax.servlet.WriteListener writeListener) { }
        }
    }


    public UrletRegistry getUrletRegistry() {
        return urletRegistry;
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setRestExceptionResourceName(String restExceptionResource) {
        restExceptionResourceName = restExceptionResource;
    }

    public String getRestExceptionResourceName() {
        return restExceptionResourceName;
    }
}
