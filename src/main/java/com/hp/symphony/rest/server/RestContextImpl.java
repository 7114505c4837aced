/*
 * Wraps one servlet request and its response for a single REST call and exposes the body, headers,
 * parameters, paging, preconditions, URI template variables and link settings through the
 * RestContext and Request interfaces. The constructor works out the full request URI and the
 * absolute-link choice right away, so a malformed base URI or conflicting link parameters fail
 * when the context is built. Paging and the precondition are parsed on first use and cached in
 * fields. Body access goes through wrappers whose close does nothing, so a representation that
 * closes its input leaves the container's stream open.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.server.listing.PagingImpl;
import com.hp.symphony.rest.server.registry.SearchMethodState;
import com.hp.symphony.rest.server.registry.UrletRegistry;
import com.hp.symphony.rest.server.util.ContentDispositionHelper;
import com.hp.symphony.rest.server.util.LinkProcessorImpl;
import com.hp.symphony.rest.uri.UriHelper;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.http.AcceptLanguageHeader;
import org.hp.symphony.rest.http.Precondition;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.CharDataRepresentation;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Request;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.listing.Paging;
import org.hp.symphony.rest.server.util.LinkProcessor;
import org.hp.symphony.rest.uri.UriTemplateVariables;

public final class RestContextImpl implements RestContext, Request {

    private final EnhancedRequest enhancedRequest;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final MediaType inputMimeType;
    private final MediaType outputMimeType;
    private final String baseUri;
    private final String requestPath;
    private final URI requestUri;
    private final boolean useAbsoluteLinks;
    private final LinkProcessor linkProcessor;
    /**
     * Paging stays null until preparePaging first runs. The precondition can also be null after
     * parsing when no header matched, so preconditionParsed records that parsing has already
     * happened.
     */
    private Paging paging = null;
    private Precondition precondition = null;
    private boolean preconditionParsed = false;

    /**
     * Stays null when there is no search result, and the URI variable getters then return empty
     * values instead of failing.
     */
    private UriTemplateVariables matchedTemplateVariables = null;

    /*package*/ RestContextImpl(EnhancedRequest enhancedRequest, HttpServletResponse response, MediaType inputMimeType, MediaType outputMimeType, String baseUri, String requestPath, boolean useAbsoluteLinksDefault, SearchMethodState searchResult, UrletRegistry urletRegistry){
	this.enhancedRequest = enhancedRequest;
	this.response = response;
	this.request = enhancedRequest.getBaseServletRequest();
	this.inputMimeType = inputMimeType;
	this.outputMimeType = outputMimeType;
	this.baseUri = baseUri;
	this.requestPath = requestPath;
	// Must come after request, baseUri and requestPath are assigned, because constructRequestUri
	// reads all three; the next line likewise reads parameters through request.
	this.requestUri = constructRequestUri();
	this.useAbsoluteLinks = constructUseAbsoluteLinks(useAbsoluteLinksDefault);
	this.linkProcessor = new LinkProcessorImpl(this, searchResult, urletRegistry);

	if (searchResult != null)
	    this.matchedTemplateVariables = searchResult.getMatchedTemplateVariables();
    }

    /**
     * Returns null when the request declares no encoding; Charset.forName throws for a name the
     * JVM does not support.
     */
    public Charset getInputCharacterEncoding(){
	String characterEncoding = request.getCharacterEncoding();
	return characterEncoding != null ? Charset.forName(characterEncoding) : null;
    }

    /**
     * When the container reports -1 (length unknown) and the reader supports mark, one character
     * is peeked. An empty body returns 0; otherwise the reader is reset and -1 is still returned.
     * Under the servlet API, calling getReader here means a later getInputStream on the same
     * request is refused.
     */
    public int getInputContentLength(){
	try {
	    int length = request.getContentLength();
	    if (length == -1 && request.getReader().markSupported()) {
		request.getReader().mark(1);
		if (request.getReader().read() != -1) {
		    request.getReader().reset();
		} else {
		    return 0;
		}
	    }
	    return length;
	} catch (IOException exc) {
	    // IOException is wrapped unchecked because this method declares no checked exceptions.
	    throw new RuntimeException(exc);
	}
    }

    /**
     * The wrapper turns close into a no-op, so closing the stream does not close the container's
     * stream.
     */
    public InputStream getMessageBody() throws IOException {
	return new NonCloseableInputStream(request.getInputStream());
    }

    public Reader getMessageBodyReader() throws IOException {
	return new NonCloseableReader(request.getReader());
    }

    /**
     * Reads the reader to its end in chunks of 1024 characters, so the body is consumed and a
     * second read gets nothing. It throws IllegalStateException when there is no input media type.
     */
    public String getMessageBodyAsString() throws IOException {
	checkBodyExists();
	StringWriter result = new StringWriter();
	Reader reader = request.getReader();
	char[] buffer = new char[1024];
	int wasRead;
	while ((wasRead = reader.read(buffer)) != -1) {
	    result.write(buffer, 0, wasRead);
	}
	return result.toString();
    }

    public MediaType getInputMediaType() {
	return this.inputMimeType;
    }

    public String getMethod() {
	return enhancedRequest.getHttpMethod();
    }

    public MediaType getOutputMediaType() {
	return this.outputMimeType;
    }

    public AcceptHeader getAcceptHeader() {
	return enhancedRequest.getAcceptHeader();
    }

    public String getBaseUri() {
	return this.baseUri;
    }

    public String getRequestPath() {
	return this.requestPath;
    }

    public URI getRequestURI() {
	return this.requestUri;
    }

    private URI constructRequestUri() {
	try {
	    URI baseURI = new URI(baseUri);
	    String ending = request.getRequestURI().endsWith("/") && requestPath.length() > 0 ? "/" : "";
	    String resultString = UriHelper.contructUri(baseURI.getScheme(), baseURI.getRawUserInfo(), baseURI.getHost(), baseURI.getPort(), baseURI.getRawPath() + requestPath + ending, request.getQueryString(), null);
	    return new URI(resultString);
	} catch (URISyntaxException exc) {
	    throw new IllegalStateException(exc);
	}
    }

    public String getParameter(String parameterName) {
	return request.getParameter(parameterName);
    }

    public String[] getParameterValues(String parameterName) {
	return request.getParameterValues(parameterName);
    }

    /**
     * Tests presence only, so a parameter counts even when its value is empty.
     */
    public boolean isParameter(String parameterName) {
	return request.getParameterMap().containsKey(parameterName);
    }

    public String getHttpHeader(String headerName) {
	return request.getHeader(headerName);
    }

    public boolean isHttpHeader(String headerName) {
	return request.getHeader(headerName) != null;
    }

    /**
     * Headers are tried in a fixed order, If-Match, If-None-Match, If-Modified-Since,
     * If-Unmodified-Since, and the first non-null result wins. The result, null included, is
     * cached for later calls.
     */
    public Precondition getPrecondition() {
	if (!preconditionParsed) {
	    precondition = findAndParsePrecondition("If-Match");
	    if (precondition == null)
		precondition = findAndParsePrecondition("If-None-Match");
	    if (precondition == null)
		precondition = findAndParsePrecondition("If-Modified-Since");
	    if (precondition == null)
		precondition = findAndParsePrecondition("If-Unmodified-Since");
	    preconditionParsed = true;
	}
	return precondition;
    }

    private Precondition findAndParsePrecondition(String httpPreconditionHeader) {
	return Precondition.parse(httpPreconditionHeader, getHttpHeader(httpPreconditionHeader));
    }

    public AcceptLanguageHeader getAcceptLanguage() {
	// A new header object is parsed on every call; it is not cached.
	return new AcceptLanguageHeader(getHttpHeader("Accept-Language"));
    }

    public int getPagingStartIndex(int defaultValue) {
	preparePaging();
	return paging.getStartIndex(defaultValue);
    }

    private void preparePaging() {
	// The start-index and page-size parameters are parsed once and shared by the three paging
	// getters.
	if (paging == null)
	    paging = new PagingImpl(getParameter("start-index"), getParameter("page-size"));
    }

    public int getPagingPageSize(int defaultValue) {
	preparePaging();
	return paging.getPageSize(defaultValue);
    }

    public boolean isPagingUnlimited() {
	preparePaging();
	return paging.isUnlimited();
    }

    public boolean useAbsoluteLinks() {
	return useAbsoluteLinks;
    }

    private boolean constructUseAbsoluteLinks(boolean useAbsoluteLinksDefault) {
	boolean relativeUrls = isParameter("relative-urls");
	boolean absoluteUrls = isParameter("absolute-urls");
	// Both parameters → client-error RestException; relative-urls only → false; absolute-urls only
	// → true; neither → the default passed in.
	if (relativeUrls && absoluteUrls)
	    throw new RestException(new L10nRest("Request.bothRelativeAbsoluteUrls"), RestErrorCodes.CLIENT_ERROR);
	return !relativeUrls && (absoluteUrls || useAbsoluteLinksDefault);
    }

    public LinkProcessor getLinkProcessor() {
	return linkProcessor;
    }

    public void deserializeTo(Representation<?> representation) throws IOException {
	checkBodyExists();
	// The context is set before from() is called, so the representation can use it while reading.
	representation.setRestContext(this);
	// The character path is taken only when the request declares a charset; otherwise even a
	// CharDataRepresentation receives the raw byte stream.
	if (representation instanceof CharDataRepresentation && getInputCharacterEncoding() != null) {
	    CharDataRepresentation<?> charRepresentation = (CharDataRepresentation<?>) representation;
	    charRepresentation.setInputCharset(getInputCharacterEncoding());
	    charRepresentation.from(getMessageBodyReader());
	} else {
	    representation.from(getMessageBody());
	}
    }

    private void checkBodyExists(){
	// A missing input media type is taken to mean that the request has no body.
	if (getInputMediaType() == null) {
	    L10n localizedMessage = new L10nRest("Request.noBody");
	    throw new IllegalStateException(localizedMessage.toString());
	}
    }

    private final static class NonCloseableInputStream extends FilterInputStream {
	NonCloseableInputStream(InputStream in) {
	    super(in);
	    // The explicit check fails on a null stream at construction. For the reader, the
	    // FilterReader constructor already throws NullPointerException on null.
	    if (in == null)
		throw new NullPointerException();
	}

	public void close() throws IOException {
	    //don't close
	}
    }

    private final static class NonCloseableReader extends FilterReader {
	NonCloseableReader(Reader in) {
	    super(in);
	}

	public void close() throws IOException {
	    //don't close
	}
    }

    public HttpServletRequest getHttpServletRequest() {
	return request;
    }

    public HttpServletResponse getHttpServletResponse() {
	return response;
    }
    public void setContentDisposition(boolean attachment, String fileName) {
	ContentDispositionHelper.setContentDisposition(response, attachment, fileName);
    }

    public void setContentDisposition(String contentTypeString, String contentName) {
	ContentDispositionHelper.setContentDisposition(response, contentTypeString, contentName);

    }

    @Override
    public Collection<String> getUriVariableNames() {
	// Returns a read-only view of the matched variable names, or an empty list when no template
	// matched.
	if (matchedTemplateVariables == null)
	    return Collections.emptyList();
	return Collections.unmodifiableCollection(matchedTemplateVariables.getVariableNames());
    }

    @Override
    public String getUriVariableValue(String varName) {
	if (matchedTemplateVariables == null)
	    return null;
	return matchedTemplateVariables.getAsString(varName);
    }

    @Override
    public String[] getUriVariableValues(String varName) {
	// Returns an empty array rather than null when no template matched, unlike
	// getUriVariableValue, which returns null.
	if (matchedTemplateVariables == null)
	    return new String[0];
	return matchedTemplateVariables.getAsStringArray(varName);
    }

}
