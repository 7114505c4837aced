package org.hp.symphony.rest.http;

import com.hp.symphony.rest.l10n.L10n;
import com.hp.symphony.rest.l10n.L10nRest;
import com.hp.symphony.rest.util.HttpDateParser;

import java.util.Date;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;

/**
 * A <code>RestException</code> signalling a failed precondition.
 *
 */
public class PreconditionFailedException extends RestException {

    /**
     * Keep this value stable so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -7450492544731181810L;

    private final Precondition precondition;

    /**
     * Creates an exception with a default message which includes the precondition.
     * @param precondition the failed precondition
     */
    public PreconditionFailedException(Precondition precondition) {
        // The message carries the header name and the precondition value, either its tag list or
        // its HTTP date.
        this(precondition,
                new L10nRest("PreconditionFailedException.defaultMessage")
                        .arg(precondition.getHeaderName()).arg(precondition.toString()));
    }

    /**
     * Creates an exception with a default message which includes the
     * failed 'If-Modified-Since' or 'If-Unmodified-Since' precondition
     * and the last modification timestamp.
     * @param precondition the failed precondition
     * @param lastUpdated the last modification timestamp
     */
    public PreconditionFailedException(Precondition precondition, Date lastUpdated) {
        // Precondition.evaluate uses this constructor for date preconditions. The resource's
        // timestamp is formatted as an HTTP date.
        this(precondition,
                new L10nRest("PreconditionFailedException.defaultLMMessage")
                        .arg(precondition.getHeaderName()).arg(precondition.toString())
                        .arg(HttpDateParser.toHttpDate(lastUpdated)));
    }

    /**
     * Creates an exception with a default message which includes the
     * failed 'ETag' precondition and its current <code>EntityTag</code> value.
     * @param precondition the failed precondition
     * @param etag the <code>EntityTag</code> of the resource
     */
    public PreconditionFailedException(Precondition precondition, EntityTag etag) {
        // Precondition.evaluate uses this constructor for tag preconditions. The tag is passed as
        // an object and may be null when no tag was given.
        this(precondition,
                new L10nRest("PreconditionFailedException.defaultETagMessage")
                        .arg(precondition.getHeaderName()).arg(precondition.toString()).arg(etag));
    }

    /**
     * Creates an exception with a customized message which includes the precondition.
     * @param precondition the failed precondition
     * @param message the error message for the exception
     */
    public PreconditionFailedException(Precondition precondition, L10n message) {
        // Every constructor ends here, so every instance carries PRECONDITION_FAILED.
        super(message, RestErrorCodes.PRECONDITION_FAILED);
        this.precondition = precondition;
    }

    /**
     * Creates an exception with a customized message which includes the precondition.
     * @param precondition the failed precondition
     * @param message the error message for the exception
     * @param cause the cause of the failure
     */
    public PreconditionFailedException(Precondition precondition, L10n message, Throwable cause) {
        super(message, RestErrorCodes.PRECONDITION_FAILED, cause);
        this.precondition = precondition;
    }

    /**
     * Returns the failed precondition.
     * @return the failed precondition
     */
    public Precondition getPrecondition() {
        return precondition;
    }

}
