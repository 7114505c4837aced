package org.hp.symphony.rest.http;

/**
 * Holds the value of an <code>Accept-Language</code> header.
 */
public final class AcceptLanguageHeader {

    private final String headerValue;

    /**
     * @param headerValue the raw header value, <code>null</code> if the header is absent
     */
    public AcceptLanguageHeader(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public String toString() {
        return String.valueOf(headerValue);
    }
}
