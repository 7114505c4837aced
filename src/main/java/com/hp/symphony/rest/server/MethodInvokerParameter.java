/*
 * Holds the request-independent settings that MethodInvoker reads: the output media type mapper,
 * the error-code-to-status mapper, whether URIs are relative by default, the urlet registry and an
 * optional generator name. All fields are final and are set only in the constructor.
 */
package com.hp.symphony.rest.server;

import com.hp.symphony.rest.server.registry.UrletRegistry;

/**
 * The configuration of {@link MethodInvoker}, shared by all requests.
 */
final class MethodInvokerParameter {

    private final MimeTypeMapper mimeTypeMapper;
    private final ErrorMapper errorMapper;
    /**
     * MethodInvoker passes the negation of this flag to RestContextImpl.
     */
    private final boolean defaultUrisRelative;
    private final UrletRegistry urletRegistry;
    /**
     * May be null, in which case no generator is added to collection results.
     */
    private final String generator;

    MethodInvokerParameter(MimeTypeMapper mimeTypeMapper, ErrorMapper errorMapper, boolean defaultUrisRelative,
            UrletRegistry urletRegistry, String generator) {
        this.mimeTypeMapper = mimeTypeMapper;
        this.errorMapper = errorMapper;
        this.defaultUrisRelative = defaultUrisRelative;
        this.urletRegistry = urletRegistry;
        this.generator = generator;
    }

    MimeTypeMapper getMimeTypeMapper() {
        return mimeTypeMapper;
    }

    ErrorMapper getErrorMapper() {
        return errorMapper;
    }

    boolean isDefaultUrisRelative() {
        return defaultUrisRelative;
    }

    UrletRegistry getUrletRegistry() {
        return urletRegistry;
    }

    String getGenerator() {
        return generator;
    }
}
