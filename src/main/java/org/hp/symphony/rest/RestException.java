package org.hp.symphony.rest;

import com.hp.symphony.rest.l10n.L10n;

import javax.xml.namespace.QName;

/**
 * Base unchecked exception of the framework, with a localized message and an optional error code.
 * The message text is resolved when the exception is created.
 */
public class RestException extends RuntimeException {

    private static final long serialVersionUID = -3180284917531473380L;

    private final QName code;

    public RestException(L10n message) {
        this(message, null, null);
    }

    public RestException(L10n message, Throwable cause) {
        this(message, null, cause);
    }

    public RestException(L10n message, QName code) {
        this(message, code, null);
    }

    public RestException(QName code, Throwable cause) {
        this(null, code, cause);
    }

    public RestException(L10n message, QName code, Throwable cause) {
        super(message != null ? message.toString() : (cause != null ? cause.toString() : null), cause);
        this.code = code;
    }

    /**
     * Returns the error code.
     * @return the error code, or <code>null</code>
     */
    public QName getCode() {
        return code;
    }
}
