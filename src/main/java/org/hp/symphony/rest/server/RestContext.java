package org.hp.symphony.rest.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hp.symphony.rest.http.AcceptHeader;
import org.hp.symphony.rest.http.AcceptLanguageHeader;
import org.hp.symphony.rest.http.Precondition;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.util.LinkProcessor;

/**
 * Access to the parameters, headers and body of the current request.
 *
 */
public interface RestContext {


	/**
	 * This is the request body's character encoding, which getMessageBodyReader's contract ties
	 * its reader to.
	 */
	Charset getInputCharacterEncoding();

	/**
	 * Returns the raw body as the appropriate input stream, or null if the request did not send any message body.
	 * 
	 */
	InputStream getMessageBody()
	throws IOException;

	/**
	 * Returns a reader for the body as appropriate for the request's character encoding, or null if the request 
	 * did not send any message body.
	 * 
	 */
	Reader getMessageBodyReader()
	throws IOException;

	/**
	 * -1 if length of
	 * the body is unknown or if there is no body.
	 * 
	 */
	int getInputContentLength();


	/**
	 * Returns the text of the body of the HTTP request, or null if the request does not have a message body.
	 * 
	 */
	String getMessageBodyAsString()
	throws IOException;
	/**
	 * If the client specifies a media type along with the HTTP request, then all the client-negotiable 
	 * parsers should respect it.    If a media type is not made available, then the endpoint should throw
	 * a WrongMediaType exception in the event an InputResource parser isn't available 
	 * 
	 */
	MediaType getInputMediaType();

	/**
	 * Returns the HTTP method name, such as the GET, POST, PUT and DELETE verbs carried by the
	 * UniformInterface annotations.
	 */
	String getMethod();

	/**
	 * If the client specifies a media type request along with the HTTP request,
	 * then all the client-negotiable serializers should respect it.  Null, if not available.
	 * 
	 */
	MediaType getOutputMediaType();

	AcceptHeader getAcceptHeader();

	/**
	 * Only valid during synchronous invocations on the urlets.
	 * 
	 */
	String getBaseUri();


	String getRequestPath();

	URI getRequestURI();

	/**
	 * Returns a single value for the name. getParameterValues returns every value when the name
	 * repeats.
	 */
	String getParameter(String name);

	String[] getParameterValues(String name);

	/**
	 * Lets callers test for presence without reading the value.
	 */
	boolean isParameter(String name);

	String getHttpHeader(String headerName);

	/**
	 * Lets callers test for presence without reading the header value.
	 */
	boolean isHttpHeader(String headerName);

	Precondition getPrecondition();

	AcceptLanguageHeader getAcceptLanguage();

	/**
	 * The caller's defaultIfNotSet is what it gets when the request gives no start index.
	 */
	int getPagingStartIndex(int defaultIfNotSet);

	/**
	 * The caller's defaultIfNotSet is what it gets when the request gives no page size.
	 */
	int getPagingPageSize(int defaultIfNotSet); 

	boolean isPagingUnlimited();

	/**
	 * Whether links should be rendered as absolute URLs.
	 * 
	 */
	boolean useAbsoluteLinks();

	LinkProcessor getLinkProcessor();


	/**
	 * If there is a deserialization exception, then an InvalidResourceException must
	 * be raised, so that exception handling stays separate from the urlets.
	 * 
	 */
	void deserializeTo(Representation<?> inputSink)
	throws IOException;



	/**
	 * Leaks in unbound instance, but should be used in direly small set of use cases.
	 * 
	 */
	HttpServletRequest getHttpServletRequest();

	/**
	 * Leaks in unbound instance, but should be used in direly small set of use cases.
	 * 
	 */
	HttpServletResponse getHttpServletResponse();

	/**
	 * Throws an exception if the pattern doesn't exist.
	 * 
	 */
	String getUriVariableValue(String templateVarName);

	// Values of a matrix parameter, e.g. "/collection/group;paramValue"
	public String[] getUriVariableValues(String matrixParamName);

	/**
	 * Names of the URI template variables matched for this request.
	 */
	Collection<String> getUriVariableNames();


}
