package com.hp.symphony.rest.server.registry;

import com.hp.symphony.rest.l10n.L10n;

import org.hp.symphony.rest.RestException;

/**
 * Thrown when a urlet, alias or extension cannot be registered.
 */
public class UrletRegistrationException extends RestException {

    private static final long serialVersionUID = 1L;

    public UrletRegistrationException(L10n message) {
        super(message);
    }
}
