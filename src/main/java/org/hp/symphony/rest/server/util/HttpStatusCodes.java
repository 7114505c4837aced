/*
 * Exposes HTTP status codes as int constants, each read from the matching HttpStatus enum entry
 * when the class initialises. It also maps a code back to its message text.
 */
package org.hp.symphony.rest.server.util;

import org.hp.symphony.rest.http.HttpStatus;

/**
 * Integer constants for the HTTP status codes.
 */
public final class HttpStatusCodes {

	/**
	 * The private constructor prevents instances; only the static members are for use.
	 */
	private HttpStatusCodes() {
	}
	
	/**
	 * These fields are initialised by a method call rather than a literal, so they are not
	 * compile-time constants. They cannot label switch cases, and they are not inlined into
	 * callers.
	 */
	public static final int CONTINUE =HttpStatus.CONTINUE.getCode();

	public static final int SWINTCHING_PROTOCOLS = HttpStatus.SWITCHING_PROTOCOLS.getCode();

	public static final int OK = HttpStatus.OK.getCode();

	public static final int CREATED = HttpStatus.CREATED.getCode();

	public static final int ACCEPTED = HttpStatus.ACCEPTED.getCode();

	public static final int NONAUTHORITATIVE_INFORMATION = HttpStatus.NON_AUTHORITATIVE_INFORMATION.getCode();

	public static final int NO_CONTENT = HttpStatus.NO_CONTENT.getCode();

	public static final int RESET_CONTENT = HttpStatus.RESET_CONTENT.getCode();

	public static final int PARTIAL_CONTENT = HttpStatus.PARTIAL_CONTENT.getCode();

	public static final int MULTIPLE_CHOICES = HttpStatus.MULTIPLE_CHOICES.getCode();

	public static final int MOVED_PERMANENTLY = HttpStatus.MOVED_PERMANENTLY.getCode();

	public static final int FOUND = HttpStatus.FOUND.getCode();

	public static final int SEE_OTHER = HttpStatus.SEE_OTHER.getCode();

	public static final int NOT_MODIFIED = HttpStatus.NOT_MODIFIED.getCode();

	public static final int USE_PROXY = HttpStatus.USE_PROXY.getCode();

	public static final int TEMPORARY_REDIRECT = HttpStatus.TEMPORARY_REDIRECT.getCode();

	/**
	 * This field must stay declared before BAD_MESSAGE, which copies it by qualified name during
	 * class initialisation. If it were moved after, BAD_MESSAGE would read the default value 0.
	 */
	public static final int BAD_REQUEST = HttpStatus.BAD_REQUEST.getCode();

	// same thing...
	public static final int BAD_MESSAGE = HttpStatusCodes.BAD_REQUEST;

	public static final int UNAUTHORIZED = HttpStatus.UNAUTHORIZED.getCode();

	public static final int FORBIDDEN = HttpStatus.FORBIDDEN.getCode();

	public static final int NOT_FOUND = HttpStatus.NOT_FOUND.getCode();

	public static final int METHOD_NOT_ALLOWED = HttpStatus.METHOD_NOT_ALLOWED.getCode();

	public static final int NOT_ACCEPTABLE = HttpStatus.NOT_ACCEPTABLE.getCode();

	public static final int PROXY_AUTHENTICATION_REQUIRED = HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getCode();

	public static final int REQUEST_TIMEOUT = HttpStatus.REQUEST_TIMEOUT.getCode();

	public static final int CONFLICT = HttpStatus.CONFLICT.getCode();

	public static final int GONE = HttpStatus.GONE.getCode();

	public static final int LENGTH_REQUIRED = HttpStatus.LENGTH_REQUIRED.getCode();

	public static final int PRECONDITION_FAILED = HttpStatus.PRECONDITION_FAILED.getCode();

	/**
	 * Named for an entity that is too large, but read from the REQUEST_TOO_LONG entry.
	 */
	public static final int REQUEST_ENTITY_TOO_LARGE = HttpStatus.REQUEST_TOO_LONG.getCode();

	public static final int REQUEST_URI_TOO_LONG = HttpStatus.REQUEST_URI_TOO_LONG.getCode();

	public static final int UNSUPPOTED_MEDIA_TYPE = HttpStatus.UNSUPPORTED_MEDIA_TYPE.getCode();

	public static final int REQUEST_RANGE_NOT_SATISFIABLE = HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE.getCode();

	public static final int EXPECTATION_FAILED = HttpStatus.EXPECTATION_FAILED.getCode();

	/**
	 * Read from the INTERNAL_SERVER_ERROR entry.
	 */
	public static final int INTERNAL_ERROR = HttpStatus.INTERNAL_SERVER_ERROR.getCode();

	public static final int NOT_IMPLEMENTED = HttpStatus.NOT_IMPLEMENTED.getCode();

	public static final int BAD_GATEWAY = HttpStatus.BAD_GATEWAY.getCode();

	public static final int SERVICE_UNAVAILABLE = HttpStatus.SERVICE_UNAVAILABLE.getCode();

	public static final int GATEWAY_TIMEOUT = HttpStatus.GATEWAY_TIMEOUT.getCode();

	/**
	 * Read from the HTTP_VERSION_NOT_SUPPORTED entry.
	 */
	public static final int PROTOCOL_NOT_SUPPORTED = HttpStatus.HTTP_VERSION_NOT_SUPPORTED.getCode();
	
	/**
	 * Looks up the enum entry for the code. If valueOf yields null for a code such as 299, the
	 * result is the fallback text "Status code=299" instead of a message.
	 */
	public static String getMessage(int statusCode){
		HttpStatus httpStatus = HttpStatus.valueOf(statusCode);
		if ( httpStatus != null ) return httpStatus.getMessage();
		else return "Status code=" + statusCode;
	}
}
